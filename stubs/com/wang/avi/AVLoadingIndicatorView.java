// Plain stand-in for AVLoadingIndicatorView (com.wang.avi, a library not served on Maven Central),
// written from the app's calls only.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画: 三个跳动的圆点, 可见时逐帧重绘
 */
public class AVLoadingIndicatorView extends View {

    private static final long PERIOD = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * show and hide take effect at once in this stub, whereas the library's show and hide apply a
     * minimum delay before showing and a minimum display time before hiding.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void hide() {
        // GONE 后不再绘制, 动画随之停止
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认 48dp
        int size = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float maxRadius = Math.min(cellWidth, getHeight()) / 2f * 0.8f;
        float centerY = getHeight() / 2f;
        float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        for (int i = 0; i < 3; i++) {
            // 每个圆点错开 1/3 周期缩放
            float t = phase - i / 3f;
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(cellWidth * i + cellWidth / 2f, centerY, maxRadius * scale, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
