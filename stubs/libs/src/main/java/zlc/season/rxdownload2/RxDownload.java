// Stand-in for RxDownload (zlc.season.rxdownload2): downloads a URL with OkHttp into a folder,
// reporting progress as DownloadStatus. Honours the shop.server system property (see rewrite).
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static volatile RxDownload instance;
    private final OkHttpClient client = new OkHttpClient();

    private RxDownload() {
    }

    public static RxDownload getInstance(Context context) {
        if (instance == null) {
            synchronized (RxDownload.class) {
                if (instance == null) {
                    instance = new RxDownload();
                }
            }
        }
        return instance;
    }

    /**
     * For each upstream item, downloads {@code url} to savePath/saveName (savePath null: the public
     * Downloads folder), emitting progress; completes when the upstream and every download are done.
     */
    public <Upstream> ObservableTransformer<Upstream, DownloadStatus> transform(final String url, final String saveName,
                                                                            final String savePath) {
        return upstream -> upstream.concatMap(item -> download(url, saveName, savePath));
    }

    /** [0] the saved file, [1] the partial file used while downloading. */
    public File[] getRealFiles(String saveName, String savePath) {
        File file = new File(folder(savePath), saveName);
        return new File[]{file, new File(file.getPath() + ".download")};
    }

    private Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.<DownloadStatus>create(emitter -> {
            File[] files = getRealFiles(saveName, savePath);
            File target = files[0], part = files[1];
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Call call = client.newCall(new Request.Builder().url(rewrite(url)).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                long total = body.contentLength();
                long done = 0;
                long lastReported = -1;
                emitter.onNext(new DownloadStatus(total, 0));
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // report about each percent (or each 64 KB when the size is unknown)
                        long step = total > 0 ? Math.max(1, total / 100) : 64 * 1024;
                        if (done - lastReported >= step) {
                            lastReported = done;
                            emitter.onNext(new DownloadStatus(total, done));
                        }
                    }
                }
                if (target.exists() && !target.delete()) {
                    throw new IOException("cannot replace " + target);
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot rename " + part + " to " + target);
                }
                if (done != lastReported) {
                    emitter.onNext(new DownloadStatus(total, done));
                }
                emitter.onComplete();
            } catch (IOException e) {
                part.delete();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static File folder(String savePath) {
        return savePath != null ? new File(savePath)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** With -Dshop.server=http://host:port, fetches that server instead (path and query kept). */
    static String rewrite(String url) {
        String server = System.getProperty("shop.server");
        HttpUrl original = HttpUrl.parse(url);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (original == null || base == null) {
            return url;
        }
        return original.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
