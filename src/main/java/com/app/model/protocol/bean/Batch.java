package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Result of a message or gift sent to many users at once.
 */
public class Batch extends BaseProtocol {

}
