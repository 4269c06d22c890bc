// Stand-in for the Getui push SDK's GTCmdMessage: the result of a client command, told apart by its action code.
package com.igexin.sdk.message;

public class GTCmdMessage extends BaseMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
