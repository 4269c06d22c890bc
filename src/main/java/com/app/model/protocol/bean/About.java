/*
 * Response extending BaseProtocol with one field, the service phone number held as text; it is
 * null until the response sets it.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Contact of the customer service.
 */
public class About extends BaseProtocol {
    private String service_mobile;

    public String getService_mobile() {
        return service_mobile;
    }

    public void setService_mobile(String service_mobile) {
        this.service_mobile = service_mobile;
    }
}
