package com.tordavel.app.view;

import cn.qqtheme.framework.entity.Province;
import com.app.callback.NetworkView;

import java.util.List;

/**
 * Region picker; showRegion pairs one province name with its city names.
 */
public interface RegionView extends NetworkView {

    void onProfileSubmitted();

    void showOptions(String id, List<String> options);

    void showProvinces(List<Province> provinces);

}
