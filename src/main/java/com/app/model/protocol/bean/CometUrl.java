/*
 * Response model carrying two connection addresses, icomet_url and ws_client_url, stored as given
 * with no checks.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

public class CometUrl extends BaseProtocol{
	private String icomet_url;
	private String ws_client_url;

	public String getIcomet_url() {
		return icomet_url;
	}

	public void setIcomet_url(String icomet_url) {
		this.icomet_url = icomet_url;
	}

	public String getWs_client_url() {
		return ws_client_url;
	}

	public void setWs_client_url(String ws_client_url) {
		this.ws_client_url = ws_client_url;
	}
}
