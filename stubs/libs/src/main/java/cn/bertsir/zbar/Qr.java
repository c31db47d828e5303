// Stand-in for cn.bertsir.zbar (QR library): Qr.Symbol.scanType: 64 = CameraPreview reads QR codes only,
// anything else = every format ZXing reads.
package cn.bertsir.zbar;

public class Qr {
    public static class Symbol {
        public static int scanType;
    }
}
