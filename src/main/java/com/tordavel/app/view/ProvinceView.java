package com.tordavel.app.view;

import cn.qqtheme.framework.entity.Province;
import com.app.callback.NetworkView;

import java.util.List;

/**
 * Profile form: province picker, options as plain strings, and leaving for the main screen.
 */
public interface ProvinceView extends NetworkView {


    void goToMain();

    void showProvinces(List<Province> provinces);

    void showOptions(List<String> options);
}
