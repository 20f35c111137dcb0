// Plain stand-in for WebProgress (me.jingbin.progress, a library not served on Maven Central),
// written from the app's calls only.
package me.jingbin.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条: 按进度画一条设定颜色的横条
 */
public class WebProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#2483D9"));
    }

    // 重置
    public void reset() {
        progress = 0;
        setVisibility(View.GONE);
        invalidate();
    }

    public void setColor(String colorHex) {
        paint.setColor(Color.parseColor(colorHex));
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * In this stub the bar jumps straight to the clamped value and simply disappears at 100,
     * whereas the library animates the bar's growth and fades it out.
     */
    public void setWebProgress(int newProgress) {
        progress = Math.max(0, Math.min(100, newProgress));
        invalidate();
        if (progress >= 100) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认高度 3dp
        int defaultHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() * progress / 100f;
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
