// Stand-in for RxDownload (zlc.season.rxdownload2): downloads a URL with OkHttp into a folder, reporting
// progress as DownloadStatus; with -Dshop.server=http://host:port it fetches from that server (path kept).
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static final RxDownload INSTANCE = new RxDownload();
    private final OkHttpClient client = new OkHttpClient();

    public static RxDownload getInstance(Context context) {
        return INSTANCE;
    }

    /** For each upstream item downloads url to savePath/saveName (savePath null: Downloads). */
    public <Upstream> ObservableTransformer<Upstream, DownloadStatus> transform(String url, String saveName, String savePath) {
        return upstream -> upstream.concatMap(item -> Observable.<DownloadStatus>create(emitter -> {
            File file = getRealFiles(saveName, savePath)[0];
            file.getParentFile().mkdirs();
            // Each call fetches the whole file and overwrites any earlier copy, whereas RxDownload
            // can resume a partial download.
            try (Response response = client.newCall(new Request.Builder()
                    .url(stubs.ServerSetting.url(url)).build()).execute();
                 InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                long total = response.body().contentLength(), done = 0;
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) != -1 && !emitter.isDisposed(); ) {
                    out.write(buffer, 0, n);
                    emitter.onNext(new DownloadStatus(total, done += n));
                }
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e); // not reported once disposed
            }
        }).subscribeOn(Schedulers.io()));
    }

    /** [0]: the saved file. */
    public File[] getRealFiles(String saveName, String savePath) {
        // Only the saved file is returned, whereas the library's array also holds the download's
        // temporary files.
        return new File[]{new File(savePath != null ? new File(savePath)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saveName)};
    }
}
