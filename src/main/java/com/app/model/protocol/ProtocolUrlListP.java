package com.app.model.protocol;

import java.util.List;

/**
 * Addresses of the agreement pages (user agreement, privacy policy, ...).
 */
public class ProtocolUrlListP extends BaseProtocol {
    /**
     * Plain strings with no title per page; null until setProtocol_urls runs.
     */
    private List<String> protocol_urls;

    public List<String> getProtocol_urls() {
        return protocol_urls;
    }

    public void setProtocol_urls(List<String> protocol_urls) {
        this.protocol_urls = protocol_urls;
    }
}
