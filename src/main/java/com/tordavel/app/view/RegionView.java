package com.tordavel.app.view;

import cn.qqtheme.framework.entity.Province;
import com.app.callback.NetworkView;

import java.util.List;

/**
 * Profile editor; showOptions pairs one option id with its option strings.
 */
public interface RegionView extends NetworkView {

    void onProfileSubmitted();

    void showOptions(String id, List<String> options);

    void showProvinces(List<Province> provinces);

}
