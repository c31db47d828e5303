// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media, obfuscated members kept): hands on to
// Android's MediaMetadataRetriever. http(s) sources honour the shop.server system property.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;

public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** A local path or an http(s) URL. */
    public void setDataSource(String path) throws IllegalArgumentException {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            retriever.setDataSource(rewrite(path), new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** A representative frame (the platform's choice, near the start). */
    public Bitmap b() {
        return retriever.getFrameAtTime();
    }

    /** The frame at {@code timeUs} microseconds; option is a MediaMetadataRetriever.OPTION_* value. */
    public Bitmap a(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException | RuntimeException ignored) {
            // already released
        }
    }

    private static String rewrite(String url) {
        String server = System.getProperty("shop.server");
        HttpUrl original = HttpUrl.parse(url);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (original == null || base == null) {
            return url;
        }
        return original.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
