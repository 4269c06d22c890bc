package com.app.model.protocol;

import cn.qqtheme.framework.entity.Province;

import java.util.List;

/**
 * Provinces with their cities, for the region picker.
 */
public class ProvinceListP extends BaseProtocol {
    /**
     * Uses the picker library's Province type so the list can go to the picker without conversion.
     */
    private List<Province> provinces;

    public List<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }
}
