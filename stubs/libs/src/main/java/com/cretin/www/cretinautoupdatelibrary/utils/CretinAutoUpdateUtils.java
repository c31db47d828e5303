// Stand-in for the cretin auto-update library: fetches the update JSON with OkHttp into the app's model (Gson)
// and, when its version code beats the installed one, offers it, downloads the apk and opens the installer.
// With -Dshop.server=http://host:port it fetches from that server (path kept).
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cretin.www.cretinautoupdatelibrary.interfaces.ForceExitCallBack;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateEntity;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CretinAutoUpdateUtils {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Config config;
    private final Activity activity;

    private CretinAutoUpdateUtils(Activity activity) {
        this.activity = activity;
    }

    /** The configuration of every later check. */
    public static void init(Config c) {
        config = c;
    }

    public static CretinAutoUpdateUtils getInstance(Activity activity) {
        return new CretinAutoUpdateUtils(activity);
    }

    /** Checks in the background; callback hears when a forced update is refused. */
    public void check(ForceExitCallBack callback) {
        Config c = config;
        new Thread(() -> {
            try (Response response = get(c.jsonUrl)) {
                UpdateEntity model = new Gson().fromJson(response.body().string(), c.modelClass);
                int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (response.isSuccessful() && model.updateVersionCode() > installed) MAIN.post(() -> offer(c, model, callback));
            } catch (Exception e) {
                // no update offered when the check fails
            }
        }).start();
    }

    private void offer(Config c, UpdateEntity model, ForceExitCallBack callback) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(c.title + " 发现新版本 " + model.updateVersionName())
                    .setMessage(model.updateContent()).setCancelable(!model.updateForced()).setIcon(c.icon)
                    .setPositiveButton("立即更新", (d, which) -> download(model))
                    .setNegativeButton("取消", (d, which) -> {
                        if (model.updateForced()) callback.exit();
                    }).show();
        }
    }

    private void download(UpdateEntity model) {
        Context app = activity.getApplicationContext();
        File apk = new File(app.getExternalFilesDir("update"), "update-" + model.updateVersionCode() + ".apk");
        new Thread(() -> {
            try (Response response = get(model.updateApkUrl())) {
                if (!response.isSuccessful()) throw new Exception();
                Files.write(apk.toPath(), response.body().bytes());
                MAIN.post(() -> app.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(app, "com.velmero.farmer.fileprovider", apk),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)));
            } catch (Exception e) {
                MAIN.post(() -> Toast.makeText(app, "更新包下载失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private static Response get(String url) throws Exception {
        return HTTP.newCall(new Request.Builder().url(stubs.ServerSetting.url(url)).build()).execute();
    }

    /** The settings, in the order of the app's call chain. */
    public static final class Builder {
        private final Config c = new Config();

        /** Url of the update JSON. */
        public Builder setBaseUrl(String jsonUrl) {
            c.jsonUrl = jsonUrl;
            return this;
        }

        /** An "ignore this version" button: none is offered. */
        public Builder setIgnoreThisVersion(boolean ignore) {
            return this;
        }

        /** How the download shows: the offer is always a dialog. */
        public Builder setShowType(int showType) {
            return this;
        }

        public Builder setIconRes(int iconRes) {
            c.icon = iconRes;
            return this;
        }

        /** Logging: nothing is logged. */
        public Builder showLog(boolean log) {
            return this;
        }

        /** Request method of the JSON: always GET. */
        public Builder setRequestMethod(int method) {
            return this;
        }

        /** The JSON is parsed into this model's class. */
        public Builder setTransition(UpdateEntity model) {
            c.modelClass = model.getClass();
            return this;
        }

        /** App title in the dialog. */
        public Builder setAppName(String title) {
            c.title = title;
            return this;
        }

        public Config build() {
            return c;
        }
    }

    public static final class Config {
        private String jsonUrl, title;
        private int icon;
        private Class<? extends UpdateEntity> modelClass;
    }
}
