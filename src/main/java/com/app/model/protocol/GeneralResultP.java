package com.app.model.protocol;

/**
 * Result of a call that answers with the envelope alone.
 */
public class GeneralResultP extends BaseProtocol {
}
