package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Crasheye crash-reporting SDK, which can't be had here. init makes the report
 * id; a script exception is written to the log (tag "Crasheye") with channel, user and id instead
 * of being sent.
 */
public final class Crasheye {
    private static String channelID;
    private static String userIdentifier;
    private static String uuid;
    private static int logging;

    private Crasheye() {
    }

    public static void setChannelID(String channel) {
        channelID = channel;
    }

    public static void setUserIdentifier(String user) {
        userIdentifier = user;
    }

    public static void init(Context context, String appKey) {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * How many log lines a report would carry.
     */
    public static void setLogging(int lines) {
        logging = lines;
    }

    public static String getCrasheyeUUID() {
        return uuid;
    }

    public static void sendScriptException(String title, String stacktrace, String language) {
        Log.e("Crasheye", "script exception [" + language + "] " + title + " channel=" + channelID
                + " user=" + userIdentifier + " id=" + uuid + " logging=" + logging + "\n" + stacktrace);
    }
}
