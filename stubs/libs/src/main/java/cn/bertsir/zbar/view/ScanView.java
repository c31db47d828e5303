// Stand-in for cn.bertsir.zbar (QR library): plain overlay drawn over the camera preview: a dimmed frame
// with coloured corners and a scan line that sweeps down while scanning.
package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = 1;              // 1: a single sweeping line; any other value: a band of grid lines
    private int cornerColor = Color.GREEN;
    private int lineColor = Color.GREEN;
    private int lineSpeed = 3000;      // ms for one sweep from top to bottom
    private boolean started;
    private boolean running;

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setCornerColor(int color) {
        this.cornerColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    public void setLineSpeed(int millis) {
        this.lineSpeed = Math.max(1, millis);
    }

    public void startScan() {
        started = true;
        running = true;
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
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h) * 0.7f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        float right = left + side;
        float bottom = top + side;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);

        float len = side / 10f;
        float thick = Math.max(4f, side / 80f);
        paint.setColor(cornerColor);
        canvas.drawRect(left, top, left + len, top + thick, paint);
        canvas.drawRect(left, top, left + thick, top + len, paint);
        canvas.drawRect(right - len, top, right, top + thick, paint);
        canvas.drawRect(right - thick, top, right, top + len, paint);
        canvas.drawRect(left, bottom - thick, left + len, bottom, paint);
        canvas.drawRect(left, bottom - len, left + thick, bottom, paint);
        canvas.drawRect(right - len, bottom - thick, right, bottom, paint);
        canvas.drawRect(right - thick, bottom - len, right, bottom, paint);

        if (!running) return;
        float progress = (SystemClock.uptimeMillis() % lineSpeed) / (float) lineSpeed;
        float y = top + side * progress;
        paint.setColor(lineColor);
        if (type == 1) {
            canvas.drawRect(left + thick, y, right - thick, y + thick / 2f, paint);
        } else {
            float step = side / 20f;
            paint.setAlpha(120);
            for (float gy = Math.max(top, y - side / 4f); gy <= y; gy += step) {
                canvas.drawLine(left, gy, right, gy, paint);
            }
            for (float gx = left; gx <= right; gx += step) {
                canvas.drawLine(gx, Math.max(top, y - side / 4f), gx, y, paint);
            }
        }
        postInvalidateOnAnimation();
    }
}
