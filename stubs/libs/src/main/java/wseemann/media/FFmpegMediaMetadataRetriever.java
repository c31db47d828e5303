// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media): Android's
// MediaMetadataRetriever; http(s) sources go to -Dshop.server=http://host:port when set (path kept).
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;


public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        if (path == null || !path.startsWith("http")) {
            retriever.setDataSource(path);
        } else {
            retriever.setDataSource(stubs.ServerSetting.url(path), new HashMap<>());
        }
    }

    /** A representative frame. */
    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    /** The frame at timeUs; option: a MediaMetadataRetriever.OPTION_* value. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
