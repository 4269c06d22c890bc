/*
 * Response for one payment order. A single class serves both payment routes, so only the fields of
 * the route in use are filled and the others stay null. All ten fields are strings, timestamp
 * included, held as text as they arrive.
 */
package com.app.model.protocol;

/**
 * Parameters of one payment order, as the WeChat pay SDK takes them, or the signed order string
 * that the Alipay SDK takes; result_url is the page that shows the order's outcome.
 */
public class PaymentsP extends BaseProtocol {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * Named package_value because package is a reserved word in Java and cannot name a field.
     */
    private String package_value;
    /**
     * Held as received; this class neither computes nor checks it.
     */
    private String sign;
    private String payment_id;
    /**
     * Null until the response sets it.
     */
    private String result_url;
    private String order_str;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackage_value() {
        return package_value;
    }

    public void setPackage_value(String package_value) {
        this.package_value = package_value;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getResult_url() {
        return result_url;
    }

    public void setResult_url(String result_url) {
        this.result_url = result_url;
    }

    public String getOrder_str() {
        return order_str;
    }

    public void setOrder_str(String order_str) {
        this.order_str = order_str;
    }
}
