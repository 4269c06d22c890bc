package com.app.controller;

import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProvinceListP;

/**
 * 作用：region相关Api
 */
public interface RegionApi {
    void loadProvinces(final DataCallback<ProvinceListP> callback);
    /**
     * Cities come back typed as PaymentsP.
     */
    void loadCities(String regionId,final DataCallback<PaymentsP> callback);
    /**
     * Returns the name of a region synchronously, unlike the callback-based loaders.
     */
    String getRegionName(String regionId);
}
