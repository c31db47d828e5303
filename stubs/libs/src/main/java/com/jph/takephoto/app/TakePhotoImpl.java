// Stand-in for the TakePhoto library (com.jph.takephoto): starts the camera app or the album app
// with platform intents and turns their result into a TResult (optionally JPEG-compressed).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_CODE_CAPTURE = 1001;
    public static final int REQUEST_CODE_PICK = 1002;
    private static final String KEY_OUT_URI = "takephoto_out_uri";
    private static final String KEY_COMPRESS = "takephoto_compress";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this(TContextWrap.of(activity), listener);
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this(TContextWrap.of(fragment), listener);
    }

    private TakePhotoImpl(TContextWrap contextWrap, TakeResultListener listener) {
        this.contextWrap = contextWrap;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        Context context = contextWrap.getActivity();
        if (outPutUri == null) {
            outPutUri = Uri.fromFile(new File(workDir(), System.currentTimeMillis() + ".jpg"));
        }
        if ("file".equals(outPutUri.getScheme())) {
            File parent = new File(outPutUri.getPath()).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(context, outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CODE_CAPTURE, "没有可用的相机");
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(contextWrap.getActivity().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        start(intent, REQUEST_CODE_PICK, "没有可用的相册");
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_URI);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable(KEY_OUT_URI, outPutUri);
            outState.putSerializable(KEY_COMPRESS, compressConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAPTURE && requestCode != REQUEST_CODE_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(null, "获取图片失败");
            return;
        }
        Uri source = requestCode == REQUEST_CODE_CAPTURE ? outPutUri : (data == null ? null : data.getData());
        if (source == null) {
            listener.takeFail(null, requestCode == REQUEST_CODE_CAPTURE ? "拍照失败" : "没有选中图片");
            return;
        }
        String path;
        try {
            path = toPath(source);
        } catch (IOException | RuntimeException e) {
            listener.takeFail(null, "读取图片失败: " + e.getMessage());
            return;
        }
        TResult result = TResult.of(TImage.of(path));
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            listener.takeFail(result, requestCode == REQUEST_CODE_CAPTURE ? "拍照失败" : "读取图片失败");
            return;
        }
        compress(result.getImage());
        listener.takeSuccess(result);
    }

    private void start(Intent intent, int requestCode, String failMsg) {
        try {
            if (contextWrap.getFragment() != null) {
                contextWrap.getFragment().startActivityForResult(intent, requestCode);
            } else {
                contextWrap.getActivity().startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, failMsg);
        }
    }

    /** file: uris go to the camera app through the app's FileProvider (authority packageName + ".fileprovider"). */
    private static Uri shareable(Context context, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return uri;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        } catch (RuntimeException e) {
            return uri; // no provider covers the path: hand over the file uri itself
        }
    }

    /** A file path for the uri: the file itself, MediaStore's DATA path when readable, or a copy in the cache. */
    private String toPath(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = contextWrap.getActivity();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String data = index >= 0 ? cursor.getString(index) : null;
                if (data != null && new File(data).canRead()) {
                    return data;
                }
            }
        } catch (RuntimeException ignored) {
            // a provider without a DATA column: copy below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(workDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }

    /** Re-encodes as JPEG (smaller side / lower quality) when the file breaks the size or pixel limit. */
    private void compress(TImage image) {
        CompressConfig config = compressConfig;
        if (config == null) {
            return;
        }
        File src = new File(image.getOriginalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        boolean tooBig = config.getMaxSize() > 0 && src.length() > config.getMaxSize();
        boolean tooWide = config.getMaxPixel() > 0 && longSide > config.getMaxPixel();
        if (!tooBig && !tooWide) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (config.getMaxPixel() > 0 && longSide / (options.inSampleSize * 2) >= config.getMaxPixel()) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return; // not decodable: keep the original
        }
        if (config.getMaxPixel() > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > config.getMaxPixel()) {
            bitmap = scale(bitmap, (float) config.getMaxPixel() / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        for (int round = 0; round < 20; round++) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (config.getMaxSize() <= 0 || out.size() <= config.getMaxSize()) {
                break;
            }
            if (quality > 30) {
                quality -= 10;
            } else if (bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
                bitmap = scale(bitmap, 0.75f);
            } else {
                break;
            }
        }
        File target = new File(workDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream file = new FileOutputStream(target)) {
            out.writeTo(file);
        } catch (IOException e) {
            return; // keep the original
        }
        image.setCompressPath(target.getPath());
        image.setCompressed(true);
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private File workDir() {
        File dir = new File(contextWrap.getActivity().getCacheDir(), "takephoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
