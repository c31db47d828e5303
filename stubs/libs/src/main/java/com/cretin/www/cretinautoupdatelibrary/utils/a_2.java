// Stand-in for the auto-update library: fetches the update JSON with OkHttp into the app's model (Gson),
// compares its version code with the installed one, offers the update in a dialog, downloads and installs the apk.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateEntity;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Config config;

    private final Activity activity;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static Builder a_3() {
        return new Builder();
    }

    /** Installs the configuration used by every later check. */
    public static void a(Config c) {
        config = c;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** Runs the check in the background; callback hears when a forced update is refused. */
    public void a(final com.cretin.www.cretinautoupdatelibrary.a.a_2 callback) {
        final Config c = config;
        if (c == null || c.jsonUrl == null || c.modelClass == null) return;
        new Thread(() -> {
            try (Response response = HTTP.newCall(new Request.Builder().url(rewrite(c.jsonUrl)).build()).execute()) {
                UpdateEntity model = new Gson().fromJson(response.body().string(), c.modelClass);
                if (response.isSuccessful() && model != null) MAIN.post(() -> offer(c, model, callback));
            } catch (Exception ignored) {
                // no update offered when the check fails
            }
        }).start();
    }

    private void offer(Config c, UpdateEntity model, com.cretin.www.cretinautoupdatelibrary.a.a_2 callback) {
        if (activity.isFinishing()) return;
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        if (model.updateVersionCode() <= installed) return;
        if (!c.showDialog) {
            download(model);
            return;
        }
        boolean forced = model.updateForced();
        new AlertDialog.Builder(activity)
                .setTitle((c.title == null ? "" : c.title + " ") + "发现新版本 " + model.updateVersionName())
                .setMessage(model.updateContent())
                .setCancelable(!forced)
                .setIcon(c.icon)
                .setPositiveButton("立即更新", (d, which) -> download(model))
                .setNegativeButton("取消", (d, which) -> {
                    if (forced && callback != null) callback.a();
                }).show();
    }

    private void download(UpdateEntity model) {
        Context app = activity.getApplicationContext();
        File dir = app.getExternalFilesDir("update");
        if (dir == null) dir = new File(app.getCacheDir(), "update");
        File apk = new File(dir, "update-" + model.updateVersionCode() + ".apk");
        dir.mkdirs();
        new Thread(() -> {
            try (Response response = HTTP.newCall(new Request.Builder().url(rewrite(model.updateApkUrl())).build()).execute();
                 OutputStream out = new FileOutputStream(apk)) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                out.write(response.body().bytes());
                MAIN.post(() -> install(app, apk));
            } catch (Exception e) {
                MAIN.post(() -> Toast.makeText(app, "更新包下载失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private static void install(Context app, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(app, "com.velmero.farmer.fileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.startActivity(intent);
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

        /** Progress notification (kept; this stand-in shows none). */
        public Builder b(boolean notify) {
            return this;
        }

        /** Check type (kept; the check always compares version codes). */
        public Builder b(int checkType) {
            return this;
        }

        /** Icon of the dialog. */
        public Builder c(int iconRes) {
            c.icon = iconRes;
            return this;
        }

        /** Ask in a dialog first (false: download at once). */
        public Builder a(boolean showDialog) {
            c.showDialog = showDialog;
            return this;
        }

        /** Download type (kept; the apk is always downloaded in-app). */
        public Builder a(int downloadType) {
            return this;
        }

        /** The update JSON is parsed into this model's class. */
        public Builder a(UpdateEntity model) {
            c.modelClass = model.getClass();
            return this;
        }

        /** App title shown in the dialog. */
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
        private int icon;
        private boolean showDialog = true;
        private Class<? extends UpdateEntity> modelClass;
        private String title;
    }
}
