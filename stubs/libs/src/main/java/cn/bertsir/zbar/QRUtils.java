// Stand-in for cn.bertsir.zbar (QR library): draws a QR code bitmap with ZXing's QRCodeWriter.
package cn.bertsir.zbar;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class QRUtils {
    private static final QRUtils INSTANCE = new QRUtils();

    public static QRUtils getInstance() {
        return INSTANCE;
    }

    /** content (UTF-8) as a 500x500 black-on-white QR code. */
    public Bitmap createQRCode(String content) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 500, 500,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int w = m.getWidth();
        int[] pixels = new int[w * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, w, m.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
