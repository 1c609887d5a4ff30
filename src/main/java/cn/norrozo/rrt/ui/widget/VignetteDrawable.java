/*
 * Paints a translucent vignette. A radial gradient stays the transparent color for the inner half
 * of its radius, then fades to the mask color at the edge, and is clamped beyond that. Each bounds
 * change rebuilds the paint's shader in one of two elliptical shapes, picked by the constructor
 * flag, and keeps the bounds in rect. draw fills that rect with the shader. Alpha and color filter
 * changes go straight to the same paint.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import cn.norrozo.v1.ui.R;

public class VignetteDrawable extends Drawable{

    Context context;

    boolean large ;
    int colorTrans;
    int colorMask;

    Paint paint;
    RectF rect = new RectF();

    public VignetteDrawable(Context context, boolean large){
        this.context = context;
        colorTrans = context.getResources().getColor(R.color.trans);
        colorMask = context.getResources().getColor(R.color.mask_bg);
        this.large = large;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (large) {
            large(bounds);
        }else{
            top(bounds);
        }
    }
    private void top(Rect bounds){
        rect.set(bounds);
        int[] colors = { colorTrans, colorTrans, colorMask };
        float[] pos = { 0f, 0.5f, 1f };
        // The local matrix shrinks x by 0.7 and y by 0.5, so the center is divided by those
        // factors first to land on the bounds center. For 200x100 bounds at the origin: (142.9,
        // 100) scales to (100, 50). The horizontal radius becomes 100*1.2*0.7 = 84 and the
        // vertical 60.
        RadialGradient vignette = new RadialGradient(rect.centerX()*1.0f/0.7f, rect.centerY()*1.0f/0.5f, rect.centerX()*1.2f, colors, pos, Shader.TileMode.CLAMP);
        Matrix oval = new Matrix();
        oval.setScale(0.7f, 0.5f);
        vignette.setLocalMatrix(oval);
        paint.setShader(vignette);
    }

    private void large(Rect bounds){
        rect.set(bounds);
        int[] colors = { colorTrans, colorTrans, colorMask };
        float[] pos = { 0f, 0.5f, 1f };
        float scaleY = 0.25f;
        float radius = rect.width()/2;
        // With scaleY 0.25 the offset is three times the width. For 400x200 bounds at the origin,
        // the center is (200, 1300) before scaling and (200, 325) after. The radii are 200 across
        // and 50 down.
        float translateY = rect.width()*((1-scaleY)/scaleY);
        RadialGradient vignette = new RadialGradient(rect.centerX(), rect.centerY()+translateY, radius, colors, pos, Shader.TileMode.CLAMP);
        Matrix oval = new Matrix();
        oval.setScale(1f, scaleY);
        vignette.setLocalMatrix(oval);
        paint.setShader(vignette);
    }



    @Override
    public void draw(Canvas canvas) {
        // Until the first bounds change, rect is empty and the paint has no shader.
        canvas.drawRect(rect, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
