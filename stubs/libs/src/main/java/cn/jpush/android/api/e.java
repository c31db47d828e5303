// Stand-in for the JPush SDK's entry class: no push service exists here, so it only records its state
// (debug mode, initialised, running, alias) and logs each call.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class e {
    private static final String TAG = "JPush";
    private static boolean debugMode;
    private static boolean initialised;
    private static boolean running;
    private static String alias;

    /** Debug logging on or off. */
    public static void a(boolean debug) {
        debugMode = debug;
        Log.i(TAG, "debug mode " + debug);
    }

    /** Initialises push; it runs from then on. */
    public static void a(Context context) {
        initialised = true;
        running = true;
        Log.i(TAG, "initialised");
    }

    /** Resumes push after a stop. */
    public static void e(Context context) {
        if (!initialised) {
            Log.w(TAG, "resume before init");
            return;
        }
        running = true;
        Log.i(TAG, "resumed");
    }

    /** Registers the alias the server pushes to; {@code sequence} tags the request in the log. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        if (!initialised) {
            Log.w(TAG, "alias set before init (#" + sequence + ")");
        }
        alias = newAlias;
        Log.i(TAG, "alias #" + sequence + " = " + newAlias);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getAlias() {
        return alias;
    }
}
