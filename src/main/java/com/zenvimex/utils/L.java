/*
 * Both methods check the flag on every call and drop the message when it is false, so disabling it
 * silences debug and error output alike.
 */
package com.zenvimex.utils;

import android.util.Log;

import com.zenvimex.androidremotedebug.Config;

/*
    * L
    *
    * Logs through android.util.Log while Config.LOG_ENABLED is set
    *
    */
public class L {

    public static void d(String tag, String msg) {
        if (Config.LOG_ENABLED) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (Config.LOG_ENABLED) Log.e(tag, msg);
    }
}
