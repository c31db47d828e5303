// Stand-in for the TakePhoto library (com.jph.takephoto): starts the camera or album app with platform
// intents and turns their result into a TResult, re-encoded as JPEG when over the compression limits.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class TakePhotoImpl implements TakePhoto {
    private final Activity activity;
    private final TakeResultListener listener;
    private Uri out;
    private CompressConfig config;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The camera app writes to the file uri through the app's FileProvider. */
    @Override
    public void onPickFromCapture(Uri outPutUri) {
        out = outPutUri;
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                activity, activity.getPackageName() + ".fileprovider", new File(outPutUri.getPath())))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION), 1001);
    }

    @Override
    public void onPickFromGallery() {
        start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 1002);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored, so no progress dialog shows while compressing; the
        // library shows one when it is true.
        this.config = config;
    }

    /** The camera's output uri outlives a recreated activity: saved here, restored in onCreate. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) out = savedInstanceState.getParcelable("takephoto_out");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) outState.putParcelable("takephoto_out", out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1001 && requestCode != 1002) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        TImage image;
        try {
            Uri uri = requestCode == 1001 ? out : data.getData();
            File file = new File(uri.getPath());
            if (!"file".equals(uri.getScheme())) { // an album's content uri: copied into the cache
                file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    Files.copy(in, file.toPath());
                }
            }
            if (file.length() == 0) throw new IOException();
            image = new TImage(file.getPath());
            compress(image);
        } catch (IOException | RuntimeException e) {
            listener.takeFail(null, "获取图片失败");
            return;
        }
        listener.takeSuccess(new TResult(image));
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可用的应用");
        }
    }

    /** Over maxPixel: scaled down; over maxSize: lower JPEG quality until it fits (or quality 10). */
    private void compress(TImage image) throws IOException {
        File src = new File(image.getOriginalPath());
        Bitmap b = config == null ? null : BitmapFactory.decodeFile(src.getPath());
        if (b == null) return;
        int px = config.getMaxPixel(), side = Math.max(b.getWidth(), b.getHeight());
        if (src.length() <= config.getMaxSize() && side <= px) return;
        if (side > px) b = Bitmap.createScaledBitmap(b, b.getWidth() * px / side, b.getHeight() * px / side, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int q = 90; bytes.size() == 0 || bytes.size() > config.getMaxSize() && q > 0; q -= 10) {
            bytes.reset();
            b.compress(Bitmap.CompressFormat.JPEG, q, bytes);
        }
        File target = new File(activity.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        Files.write(target.toPath(), bytes.toByteArray());
        image.setCompressPath(target.getPath());
    }
}
