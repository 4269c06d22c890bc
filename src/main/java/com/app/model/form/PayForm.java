package com.app.model.form;

/**
 * A payment request: the payment url plus its type, order and amount.
 */
public class PayForm extends Form {
    public String url;
    public String payType;
    public String orderId;
    /**
     * Carried as given; no rounding or currency handling happens in this class.
     */
    public double amount;
    /**
     * Show the result tip / result page after paying.
     */
    public boolean showTip = false;

    public PayForm(String url, String payType, String orderId, double amount) {
        this.url = url;
        this.payType = payType;
        this.orderId = orderId;
        this.amount = amount;
    }
}
