/*
 * A process-wide ad SDK entry point built on GSAdSDK, reached through getInstance. initialize
 * moves the work onto the main thread, and doInitialize does the first-time setup only once. That
 * setup stores the app id, makes sure a persistent random uuid exists in Prefs, and starts
 * InitTask loading. The setters only record the channel and the debug flags, and log when a debug
 * mode is on.
 */
package ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gs.api.GSAdSDK;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdSdk extends GSAdSDK
{
    /**
     * The field is volatile so that a thread reading it in getInstance sees a fully constructed
     * object.
     */
    public volatile static AdSdk instance = null;
    public String appId;
    /**
     * The flag is static and flipped by compareAndSet, so the first-time setup runs once per
     * process even if two calls overlap.
     */
    public static final AtomicBoolean init = new AtomicBoolean(false);
    public boolean sdkReady;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String channel;

    public boolean adDebug;

    public boolean logDebug;

    /**
     * A null context or an empty appId returns early and leaves sdkReady unchanged. A repeat call
     * skips the setup but still sets sdkReady to true.
     */
    public final synchronized void doInitialize(Context context, String appId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        //first init
        if (init.compareAndSet(false, true)) {
            this.appId = appId;
            Object stored = Prefs.get(context, "uuid", "");
            // A stored value that is not a String counts as empty, so a fresh UUID is written. An
            // existing non-empty uuid is kept.
            String uuid = stored instanceof String ? (String) stored : "";
            if (TextUtils.isEmpty(uuid)) {
                Prefs.put(context, "uuid", UUID.randomUUID().toString());
            }
            InitTask.instance.startLoading(context);
            Log.d("AdM_log", "initialize: nm sdk init complete");
        }
        sdkReady = true;
    }

    @Override
    public final void initialize(Context context, String appId) {
        Log.d("AdM_log", "initialize: " + Thread.currentThread().getName());
        // When called off the main thread, the call is posted to mainHandler, so sdkReady only
        // becomes true after the main looper runs it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doInitialize(context, appId);
            return;
        }
        mainHandler.post(() -> {
            doInitialize(context, appId);
        });
    }

    @Override
    public final void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public final String getSDKVersion() {
        return "3.7.5.3";
    }

    @Override
    public final void setLogDebug(boolean on){
        this.logDebug = on;
        if (on) {
            Logger.log("turn on log");
        }
        // The test-ad message is logged from the current adDebug flag, whatever value of on is
        // passed.
        if (this.adDebug) {
            Logger.log("turn on test ad");
        }
    }

    @Override
    public final void setAdDebug(boolean on) {
        this.adDebug = on;
        if (on) {
            Logger.log("turn on test ad");
        }
    }

    public static AdSdk getInstance() {
        if (instance == null) {
            synchronized (AdSdk.class) {
                if (instance == null) {
                    instance = new AdSdk();
                }
            }
        }
        return instance;
    }
}
