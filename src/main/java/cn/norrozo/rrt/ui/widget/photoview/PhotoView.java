/*
 * Hands zoom and pan to a PhotoViewAttacher it creates, and tells the attacher to refit whenever a
 * new image is set.
 */
package cn.norrozo.rrt.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView for full-screen pictures: pinch or double tap to zoom, drag to pan (see
 * {@link PhotoViewAttacher}).
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check covers the super constructor setting an image from attributes before
        // attacher is assigned. The attacher's own constructor then fits that image.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Refits for an image set by resource id as well, once attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }
}
