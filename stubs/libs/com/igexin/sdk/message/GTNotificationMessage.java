// Stand-in for the Getui push SDK's GTNotificationMessage: a notification shown by the push client; it carries nothing the app reads.
package com.igexin.sdk.message;

public class GTNotificationMessage extends BaseMessage {
}
