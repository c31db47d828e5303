// Stand-in for cn.bertsir.zbar (QR library): Qr.Symbol holds the decoder setting the scan screen sets.
package cn.bertsir.zbar;

public class Qr {
    public static class Symbol {
        /** Which codes CameraPreview decodes: 64 = QR codes only; any other value = every format ZXing reads. */
        public static int scanType = 0;
    }
}
