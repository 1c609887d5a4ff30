package cn.norrozo.rrt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BlurUtil {

    /**
     * A blurred copy of the bitmap, scaled down to an eighth of the view's size (or of the
     * bitmap's when the view is not laid out yet), as a drawable for the view's background.
     */
    public static Drawable blur(Context context, Bitmap bkg, View view, int radius) {
        int w = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : bkg.getWidth();
        int h = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : bkg.getHeight();
        float scaleFactor = 8;
        Bitmap small = Bitmap.createScaledBitmap(bkg, Math.max(1, (int) (w / scaleFactor)),
                Math.max(1, (int) (h / scaleFactor)), true);
        return new BitmapDrawable(context.getResources(), doBlur(small, radius, true));
    }

    /**
     * Box blur of the given radius, run horizontally then vertically. The source bitmap is
     * blurred in place when canReuseInBitmap and it is mutable, otherwise a copy is.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pix, tmp, w, h, radius, true);
        boxPass(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = v;
                } else {
                    out[i * w + line] = v;
                }
            }
        }
    }
}
