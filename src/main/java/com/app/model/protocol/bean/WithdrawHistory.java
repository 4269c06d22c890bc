/*
 * Records one withdrawal: its amount as a string, when it was made and its state as a code with a
 * label.
 */
package com.app.model.protocol.bean;

/**
 * One withdrawal; created_at is in seconds, status its state and status_text the label.
 */
public class WithdrawHistory {
    /**
     * A String, so it is shown as received and is not summed here.
     */
    private String amount;
    private long created_at;
    /**
     * status and status_text are set apart; nothing keeps them in step.
     */
    private int status;
    private String status_text;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }
}
