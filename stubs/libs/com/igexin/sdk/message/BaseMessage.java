// Stand-in for the Getui push SDK's message base type: what PushManager.deliverMessage carries to the app's intent service.
package com.igexin.sdk.message;

import java.io.Serializable;

public abstract class BaseMessage implements Serializable {
}
