/*
 * Join parameters for one channel, plus the mute and speaker state recorded after joining.
 */
package com.app.xagora;

public class ChannelConfig
{
    public String channelName = "";
    public int uid;
    public String token;

    public boolean muted = false;
    public boolean speakerOn = false;
}
