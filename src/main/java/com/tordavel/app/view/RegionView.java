package com.tordavel.app.view;

import cn.qqtheme.framework.entity.Province;
import com.app.callback.NetworkView;

import java.util.List;

/**
 * Region picker; showRegion pairs one province name with its city names.
 */
public interface RegionView extends NetworkView {

    void load();

    void showRegion(String province, List<String> cities);

    void showProvinces(List<Province> provinces);

}
