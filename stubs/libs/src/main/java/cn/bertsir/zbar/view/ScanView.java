// Stand-in for cn.bertsir.zbar (QR library): the overlay over the camera preview: a line in the line
// colour sweeping down once per line-speed ms while scanning (no frame or corners are drawn).
package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {
    private final Paint paint = new Paint();
    private int speed = 3000;
    private boolean started, running;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scan style: always a single line here. */
    public void setType(int type) {
    }

    /** No corners are drawn. */
    public void setCornerColor(int color) {
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setLineSpeed(int millis) {
        speed = millis;
    }

    public void startScan() {
        started = running = true;
        invalidate();
    }

    public void onResume() {
        running = started;
        invalidate();
    }

    public void onPause() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        float y = getHeight() * (SystemClock.uptimeMillis() % speed) / speed;
        canvas.drawRect(0, y, getWidth(), y + 4, paint);
        postInvalidateOnAnimation();
    }
}
