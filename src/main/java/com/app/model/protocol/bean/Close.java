package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Result of closing a voice dialog.
 */
public class Close extends BaseProtocol {

}
