// Stand-in for cn.bertsir.zbar (QR library): camera preview that opens the platform camera, decodes each
// NV21 preview frame with ZXing on a worker thread and hands the first text per start() to the ScanCallback.
package cn.bertsir.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "qr-decoder");
        t.setDaemon(true);
        return t;
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView surface;
    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    private boolean surfaceReady;
    private ScanCallback callback;
    // The fields below are only touched on the main thread.
    private boolean decoding;   // a frame is with the decoder; later frames are dropped meanwhile
    private boolean delivered;  // a result went out since the last start()
    private int generation;     // bumped by start()/stop() so late decoder answers are dropped

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(this);
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera if needed and scans until one code has been handed to the callback. */
    public void start() {
        generation++;
        delivered = false;
        if (camera == null) {
            openCamera();
        }
    }

    /** Stops scanning and releases the camera. */
    public void stop() {
        generation++;
        if (camera != null) {
            Camera c = camera;
            camera = null;
            try {
                c.setPreviewCallback(null);
                c.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopping preview failed", e);
            }
            c.release();
        }
    }

    private void openCamera() {
        Camera c;
        try {
            c = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera cannot be opened", e);
            return;
        }
        if (c == null) {
            Log.w(TAG, "no back-facing camera");
            return;
        }
        camera = c;
        try {
            Camera.Parameters params = c.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                c.setParameters(params);
            }
            Camera.Size size = c.getParameters().getPreviewSize();
            if (size != null) {
                frameWidth = size.width;
                frameHeight = size.height;
            }
            c.setDisplayOrientation(90); // the app's screens are portrait
        } catch (RuntimeException e) {
            Log.w(TAG, "camera parameters not applied", e);
        }
        c.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview cannot start", e);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        final int w = frameWidth;
        final int h = frameHeight;
        if (callback == null || delivered || decoding || data == null || w <= 0 || h <= 0
                || data.length < w * h) {
            return;
        }
        decoding = true;
        final int gen = generation;
        final boolean qrOnly = Qr.Symbol.scanType == 64;
        DECODER.execute(() -> {
            final String text = decode(data, w, h, qrOnly);
            main.post(() -> {
                decoding = false;
                if (text != null && gen == generation && !delivered && callback != null) {
                    delivered = true;
                    callback.onScanResult(text);
                }
            });
        });
    }

    private static String decode(byte[] nv21, int width, int height, boolean qrOnly) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Reader reader = qrOnly ? new QRCodeReader() : new MultiFormatReader();
        try {
            return reader.decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopping preview failed", e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
