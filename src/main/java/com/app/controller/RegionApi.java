package com.app.controller;

import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProvinceListP;

/**
 * 作用：region相关Api
 */
public interface RegionApi {
    void loadProvinces(final DataCallback<ProvinceListP> callback);
    /**
     * Payment parameters from the given payment url.
     */
    void getPayments(String url,final DataCallback<PaymentsP> callback);

    /**
     * Reports a failed or cancelled SDK payment.
     */
    void reportPaymentError(String paymentType, String paymentId, String errorNo, String errorText, final DataCallback<GeneralResultP> callback);
    /**
     * Uploads a local file synchronously and returns the uploaded file name, or "" on failure.
     */
    String uploadFile(String localPath);
}
