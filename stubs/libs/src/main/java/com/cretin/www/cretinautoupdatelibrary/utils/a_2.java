// Stand-in for the cretin auto-update library: fetches the update JSON with OkHttp into the app's model (Gson),
// compares its version code with the installed one, offers the update in a dialog, downloads and installs the apk.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cretin.www.cretinautoupdatelibrary.model.UpdateEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class a_2 {
    private static final String TAG = "AutoUpdate";
    private static final String AUTHORITY = "com.velmero.farmer.fileprovider";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final String CHANNEL = "app_update";
    private static final int NOTIFICATION_ID = 0x5550;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Config config;

    private final Activity activity;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a configuration. */
    public static Builder a_3() {
        return new Builder();
    }

    /** Installs the configuration used by every later check. */
    public static void a(Config c) {
        config = c;
    }

    /** An update check that offers its dialog on {@code activity}. */
    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** Runs the check in the background; {@code callback} hears when a forced update is refused. */
    public void a(final com.cretin.www.cretinautoupdatelibrary.a.a_2 callback) {
        final Config c = config;
        if (c == null || TextUtils.isEmpty(c.jsonUrl) || c.modelClass == null) {
            Log.w(TAG, "update check not configured");
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(rewrite(c.jsonUrl)).build();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad update url " + c.jsonUrl, e);
            return;
        }
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "update check failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Log.w(TAG, "update check answered " + response.code());
                        return;
                    }
                    final UpdateEntity model = new Gson().fromJson(body.string(), c.modelClass);
                    if (model != null) {
                        MAIN.post(() -> offer(c, model, callback));
                    }
                } catch (IOException | JsonParseException e) {
                    Log.w(TAG, "update answer unreadable", e);
                }
            }
        });
    }

    private void offer(final Config c, final UpdateEntity model,
                       final com.cretin.www.cretinautoupdatelibrary.a.a_2 callback) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "own package not found", e);
            return;
        }
        if (model.updateVersionCode() <= installed) {
            Log.i(TAG, "up to date: " + installed);
            return;
        }
        if (!c.showDialog) {
            download(c, model);
            return;
        }
        final boolean forced = model.updateForced();
        String name = model.updateVersionName();
        String title = (c.title == null ? "" : c.title + " ") + "发现新版本" + (name == null ? "" : " " + name);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(model.updateContent())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", (d, which) -> download(c, model))
                .setNegativeButton("取消", (d, which) -> {
                    if (forced && callback != null) callback.a();
                });
        if (c.icon != 0) dialog.setIcon(c.icon);
        dialog.show();
    }

    private void download(final Config c, final UpdateEntity model) {
        final Context app = activity.getApplicationContext();
        String url = model.updateApkUrl();
        File dir = app.getExternalFilesDir("update");
        if (dir == null) dir = new File(app.getCacheDir(), "update");
        if (TextUtils.isEmpty(url) || !(dir.isDirectory() || dir.mkdirs())) {
            failed(app);
            return;
        }
        final File apk = new File(dir, "update-" + model.updateVersionCode() + ".apk");
        final File part = new File(dir, apk.getName() + ".part");
        final Request request;
        try {
            request = new Request.Builder().url(rewrite(url)).build();
        } catch (IllegalArgumentException e) {
            failed(app);
            return;
        }
        notifyProgress(app, c, 0);
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "apk download failed", e);
                MAIN.post(() -> failed(app));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    long total = body.contentLength();
                    long done = 0;
                    int shown = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent >= shown + 5) {
                                shown = percent;
                                MAIN.post(() -> notifyProgress(app, c, percent));
                            }
                        }
                    }
                    if (apk.exists() && !apk.delete() || !part.renameTo(apk)) throw new IOException("cannot save " + apk);
                    MAIN.post(() -> install(app, c, apk));
                } catch (IOException e) {
                    Log.w(TAG, "apk download failed", e);
                    part.delete();
                    MAIN.post(() -> failed(app));
                }
            }
        });
    }

    private static void install(Context app, Config c, File apk) {
        cancelProgress(app, c);
        try {
            Uri uri = FileProvider.getUriForFile(app, AUTHORITY, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            app.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start the installer", e);
            Toast.makeText(app, "无法安装更新包", Toast.LENGTH_SHORT).show();
        }
    }

    private void failed(Context app) {
        cancelProgress(app, config);
        Toast.makeText(app, "更新包下载失败", Toast.LENGTH_SHORT).show();
    }

    private static void notifyProgress(Context app, Config c, int percent) {
        if (c == null || !c.notify) return;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(c.icon != 0 ? c.icon : android.R.drawable.stat_sys_download)
                .setContentTitle(c.title == null ? "正在下载更新" : c.title)
                .setContentText("正在下载更新 " + percent + "%")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, percent, false);
        nm.notify(NOTIFICATION_ID, b.build());
    }

    private static void cancelProgress(Context app, Config c) {
        if (c == null || !c.notify) return;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(NOTIFICATION_ID);
    }

    /** Points the url at the local stand-in server when the system property shop.server is set. */
    private static String rewrite(String url) {
        String server = System.getProperty("shop.server");
        HttpUrl u = HttpUrl.get(url);
        if (server == null || server.isEmpty()) return u.toString();
        HttpUrl s = HttpUrl.get(server);
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }

    /** The settings, in the order the app's call chain gives them. */
    public static final class Builder {
        private final Config c = new Config();

        /** Url of the update JSON. */
        public Builder a(String jsonUrl) {
            c.jsonUrl = jsonUrl;
            return this;
        }

        /** Show the download progress in a notification. */
        public Builder b(boolean notify) {
            c.notify = notify;
            return this;
        }

        /** Check type (kept; the check always compares version codes). */
        public Builder b(int checkType) {
            c.checkType = checkType;
            return this;
        }

        /** Icon of the dialog and the notification. */
        public Builder c(int iconRes) {
            c.icon = iconRes;
            return this;
        }

        /** Ask in a dialog first (false: download at once). */
        public Builder a(boolean showDialog) {
            c.showDialog = showDialog;
            return this;
        }

        /** Download type (kept; the apk is always downloaded in-app with OkHttp). */
        public Builder a(int downloadType) {
            c.downloadType = downloadType;
            return this;
        }

        /** The update JSON is parsed into this model's class. */
        public Builder a(UpdateEntity model) {
            c.modelClass = model.getClass();
            return this;
        }

        /** App title shown in the dialog and the notification. */
        public Builder b(String title) {
            c.title = title;
            return this;
        }

        public Config a() {
            return c;
        }
    }

    public static final class Config {
        private String jsonUrl;
        private boolean notify;
        private int checkType;
        private int icon;
        private boolean showDialog = true;
        private int downloadType;
        private Class<? extends UpdateEntity> modelClass;
        private String title;

        private Config() {
        }
    }
}
