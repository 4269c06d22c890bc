package com.tordavel.app.view;

import cn.qqtheme.framework.entity.Province;
import com.app.callback.NetworkView;

import java.util.List;

/**
 * Province picker; showCities receives city names as plain strings.
 */
public interface ProvinceView extends NetworkView {


    void goToMain();

    void showProvinces(List<Province> provinces);

    void showOptions(List<String> options);
}
