// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media, obfuscated members kept): Android's
// MediaMetadataRetriever; http(s) sources go to -Dshop.server=http://host:port when set (path kept).
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

import okhttp3.HttpUrl;

public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        String server = System.getProperty("shop.server");
        if (path == null || !path.startsWith("http")) {
            retriever.setDataSource(path);
        } else {
            HttpUrl u = HttpUrl.get(path), s = server == null || server.isEmpty() ? u : HttpUrl.get(server);
            retriever.setDataSource(u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString(), new HashMap<>());
        }
    }

    /** A representative frame. */
    public Bitmap b() {
        return retriever.getFrameAtTime();
    }

    /** The frame at timeUs; option: a MediaMetadataRetriever.OPTION_* value. */
    public Bitmap a(long timeUs, int option) {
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
