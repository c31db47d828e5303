// Stand-in for the small-video recorder library (com.mabeijianxi.smallvideorecord2): holds the
// folder where recorded videos are kept.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class JianXiCamera {
    private static String videoCachePath;
    private static boolean debug;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Creates the video folder; {@code logPath} is accepted and not used. */
    public static void initialize(boolean isDebug, String logPath) {
        debug = isDebug;
        if (videoCachePath != null) {
            new File(videoCachePath).mkdirs();
        }
    }
}
