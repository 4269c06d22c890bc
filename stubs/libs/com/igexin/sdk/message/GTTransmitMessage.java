// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message carrying the payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage extends BaseMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
