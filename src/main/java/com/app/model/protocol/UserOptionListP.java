package com.app.model.protocol;

import java.util.List;

/**
 * Choices for one profile field (prices, tags, ...).
 */
public class UserOptionListP extends BaseProtocol {
    /**
     * Plain strings; null until setList runs.
     */
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
