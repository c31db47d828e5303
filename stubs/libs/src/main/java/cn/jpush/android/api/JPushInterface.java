// Stand-in for the JPush SDK's JPushInterface: no push service exists here; it keeps the alias the
// server would push to.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    /** Debug logging: nothing is logged. */
    public static void setDebugMode(boolean debug) {
    }

    /** Initialises push: there is no service to start. */
    public static void init(Context context) {
    }

    /** Resumes push: there is no service to resume. */
    public static void resumePush(Context context) {
    }

    /**
     * Stored at once in this stub. The JPush SDK sets the alias asynchronously and reports the
     * result for the sequence to its receiver.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
