/*
 * Clips the image to a rounded shape before the normal ImageView drawing. A square view becomes a
 * circle with a radius of half its side, and any other shape gets corners of 8 dp.
 */
package slbw.com.goldenleaf.view.widget.roundImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：正方形时裁成圆形，否则裁成圆角矩形。
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // For example, a 100×100 view gets radius 50, which draws a circle, while a 100×60 view at
        // density 2 gets a corner radius of 16 pixels.
        float r = w == h ? w / 2f : 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
