package com.app.model.protocol;

/**
 * Envelope of a paged list. The client asks for current_page + 1 next, so the fields of the last
 * reply double as the paging cursor.
 */
public class BaseListProtocol extends BaseProtocol {
    private int current_page;
    private int total_page;
    /**
     * per_page is carried only; paging here looks at current_page and total_page.
     */
    private int per_page;

    public BaseListProtocol() {
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    /**
     * True once the last reply was the final page; before any reply both are 0, which also counts.
     */
    public boolean isLastPaged() {
        // Example: page 3 of 3 gives true and page 2 of 3 false. An empty list with total_page 0
        // also reads as last.
        return current_page >= total_page;
    }
}
