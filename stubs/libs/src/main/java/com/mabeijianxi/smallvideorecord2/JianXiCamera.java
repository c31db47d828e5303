// Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2): the folder for recorded videos.
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class JianXiCamera {
    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    /** Creates the video folder (there is no log). */
    public static void initialize(boolean isDebug, String logPath) {
        new File(videoCachePath).mkdirs();
    }
}
