/*
 * Wraps the Crasheye crash-reporting SDK in a singleton that is created on the first getInstance
 * call. SetChannel and SetMid only store values, and InitCrasheye passes them to the SDK before
 * its init, so both setters must run first or null is passed. The other methods forward straight
 * to the SDK.
 */
package com.melsatia.qyzs.android.offical;

import com.xsj.crasheye.Crasheye;

public class CrasheyeTools {
    private static CrasheyeTools instance;
    private String channel;
    private String mid;

    public static CrasheyeTools getInstance() {
        if (instance == null) {
            instance = new CrasheyeTools();
        }
        return instance;
    }

    private CrasheyeTools() {
    }

    public void SetChannel(String channel) {
        this.channel = channel;
    }

    public void SetMid(String mid) {
        this.mid = mid;
    }

    public void InitCrasheye(MainActivity mainActivity) {
        // Channel and user identifier are handed over before Crasheye.init, so they are already
        // set when the SDK starts.
        Crasheye.setChannelID(this.channel);
        Crasheye.setUserIdentifier(this.mid);
        Crasheye.init(mainActivity, "YOUR_CRASHEYE_APP_KEY");
        Crasheye.setLogging(50);
    }

    public String GetCrashUUID() {
        return Crasheye.getCrasheyeUUID();
    }

    public void SendScriptException(String title, String stacktrace, String language) {
        Crasheye.sendScriptException(title, stacktrace, language);
    }
}
