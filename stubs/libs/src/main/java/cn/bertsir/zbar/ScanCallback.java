// Stand-in for cn.bertsir.zbar (QR library): hears the text CameraPreview decoded, on the main thread.
package cn.bertsir.zbar;

public interface ScanCallback {
    void onScanResult(String result);
}
