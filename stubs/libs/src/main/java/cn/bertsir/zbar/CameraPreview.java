// Stand-in for cn.bertsir.zbar (QR library): a camera preview that decodes each NV21 preview frame with
// ZXing on a worker thread and hands the first text per start() to the ScanCallback on the main thread.
package cn.bertsir.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Collections;

public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView surface;
    private Camera camera;
    private ScanCallback callback;
    private boolean ready, decoding, delivered;
    private int generation; // bumped by start() / stop(): late answers are dropped

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface);
        surface.getHolder().addCallback(this);
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** Opens the back camera if needed and scans until one text went to the callback. */
    public void start() {
        generation++;
        delivered = false;
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return; // in use or missing
        }
        if (camera == null) return;
        camera.setDisplayOrientation(90); // the screens are portrait
        camera.setPreviewCallback(this);
        if (ready) preview();
    }

    /** Stops scanning and releases the camera. */
    public void stop() {
        generation++;
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void preview() {
        try {
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            // no preview surface: no frames
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (callback == null || delivered || decoding) return;
        decoding = true;
        Camera.Size s = cam.getParameters().getPreviewSize();
        int gen = generation;
        boolean qrOnly = Qr.Symbol.scanType == 64;
        new Thread(() -> {
            String text;
            try {
                text = (qrOnly ? new QRCodeReader() : new MultiFormatReader()).decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, s.width, s.height, 0, 0, s.width, s.height, false))),
                        Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
            } catch (ReaderException e) {
                text = null;
            }
            String result = text;
            post(() -> {
                decoding = false;
                if (result != null && gen == generation && !delivered) {
                    delivered = true;
                    callback.onScanResult(result);
                }
            });
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ready = true;
        if (camera != null) preview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
