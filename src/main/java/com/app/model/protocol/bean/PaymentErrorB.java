package com.app.model.protocol.bean;

import com.alibaba.fastjson.JSON;

/**
 * Failure of a pay SDK call, reported to the server as the JSON that toString() gives.
 */
public class PaymentErrorB {
    /**
     * Public fields, so fastjson writes them under exactly these names.
     */
    public String error_code;
    public String error_string;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
