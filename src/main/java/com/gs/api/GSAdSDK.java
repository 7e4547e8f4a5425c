package com.gs.api;

import android.content.Context;

/**
 * The SDK's public entry points; AdSdk is the implementation a host app gets.
 */
public abstract class GSAdSDK {
    public abstract void initialize(Context context, String appId);

    public abstract void setChannel(String channel);

    public abstract String getSDKVersion();

    public abstract void setLogDebug(boolean on);

    public abstract void setAdDebug(boolean on);
}
