/*
 * Turns a user id, a URL or a cached local path into a Glide load into an ImageView. Most paths
 * end in glide(). glide() does nothing when the view's context cannot load images or the URL is
 * empty, and otherwise logs the URL. It applies circleCrop only when the placeholder is the avatar
 * holder, and uses the same drawable for both placeholder and error. crop rewrites URLs on certain
 * hosts into a resize-service URL first. download keeps a URL-to-local-path map in XmlCache: it
 * fetches the file on an IO thread and loads it on the main thread.
 */
package cn.norrozo.rrt.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 该类全为静态代码，着重重载加载头像，精细化设置，及根据已有cache载入图片。
 */
public final class GlideTools {

    /**
     * 加载当前用户头像，size 参数未使用。
     */
    public static void myAvatar(GlideRequests glideRequests, ImageView imageView, int size) {
        // Finds the signed-in user's id through UserManager and then takes the id-derived avatar
        // URL path.
        avatar(glideRequests, imageView, UserManager.INSTANCE.getMyId());
    }

    public static void avatar(GlideRequests glideRequests, ImageView imageView, long userId, String avatar) {
        // A non-empty avatar URL wins. A null or "" URL falls back to the URL that
        // StringUtils.getAvatar builds from the user id.
        if (!TextUtils.isEmpty(avatar))
            avatar(glideRequests, imageView, avatar);
        else avatar(glideRequests, imageView, userId);
    }

    public static void avatar(GlideRequests glideRequests, ImageView imageView, long userId) {
        avatar(glideRequests, imageView, StringUtils.getAvatar(userId));
    }

    public static void avatar(GlideRequests glideRequests, ImageView imageView, String url) {
        // Passing holder_avatar here is what makes glide() crop the image to a circle.
        glide(glideRequests, imageView, url, R.drawable.holder_avatar);
    }

    public static void crop(GlideRequests gr, ImageView imageView, String url, int size) {
        // Here size is the resize width passed to encodeImagePath, and holder_normal is the
        // placeholder. The three-argument crop does no resizing.
        crop(gr, imageView, url, R.drawable.holder_normal, size);
    }

    public static void crop(GlideRequests gr, ImageView imageView, String url) {
        glide(gr, imageView, url, R.drawable.holder_normal);
    }

    /**
     * 通过七牛对图片进行裁切。
     *
     * @param size  占位图资源
     * @param width 裁切宽度
     */
    public static void qiniuImage(GlideRequests glideRequests, ImageView imageView, String url, int size, int width) {
        // Appends a resize query built from the width. For example, url "a.jpg" with width 200
        // becomes "a.jpg?imageView/2/w/200".
        url = StringUtils.format("%s?imageView/2/w/%d", url, width);
        glide(glideRequests, imageView, url, size);
    }

    private static void crop(GlideRequests glideRequests, ImageView imageView, String url, int size, int width) {
        // size is the placeholder resource and width is the resize width, which goes through
        // encodeImagePath.
        url = encodeImagePath(url, width);
        glide(glideRequests, imageView, url, size);
    }

    private static String encodeImagePath(String path, int width) {
        // A width of 0 means a default of 100dp converted to pixels. The same value is later used
        // for both width and height.
        if (width == 0)
            width = DensityUtil.dp2px(100.0F);

        // Only URLs that start with one of the listed image host prefixes are rewritten. The
        // original URL is percent-encoded and passed as the url query of the convert endpoint,
        // with a square box. Any other URL comes back unchanged.
        if (path.startsWith("http://images.norrozo.cn") || path.startsWith("http://nmapi.norrozo.cn") || path.startsWith("http://image.norrozo.cn")) {
            String format = "http://imageapi.norrozo.cn/app-api/api/v1/public/files/imageconvert?url=%s&width=%d&height=%d";
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run. If it did, the unencoded URL would be used.
                path = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            path = StringUtils.format(format, path, width, width);
        } else if (path.startsWith("http://image.norrozo.cn")) {
            String format = "width=%d";
            path += path.contains("?") ? "&" : "?";
            path += StringUtils.format(format, width);
        }
        return path;
    }

    public static void show(GlideRequests requests, ImageView view, String url) {
        glide(requests, view, url, R.drawable.holder_normal);
    }

    public static void download(GlideRequests glideRequests, ImageView imageView, String url, int holder) {
        // Cache-first: if a non-empty local path is already stored for this URL, that file is
        // loaded straight away and no download is made.
        String path = XmlCache.getInstance().getString(url);
        if (!TextUtils.isEmpty(path)) {
            glide(glideRequests, imageView, path, holder);
            return;
        }

        // Shows the placeholder right away so the view does not keep an old image while the
        // download runs.
        imageView.setImageResource(holder);

        // The download runs on the IO scheduler and the result is handled on the main thread,
        // because Glide's into() must be called from the main thread.
        Observable.fromCallable(() -> FileUtil.INSTANCE.download(url, FileUtil.INSTANCE.imageDir())).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((file) -> {
                    // An invalid file gives an empty path, so nothing is cached and the
                    // placeholder stays. The next call for this URL tries the download again.
                    String localPath = FileUtil.INSTANCE.isFileValid(file) ? file.getAbsolutePath() : "";
                    if (TextUtils.isEmpty(localPath)) {
                        return;
                    }
                    // Stores the URL-to-path mapping before loading, so later calls for the same
                    // URL skip the network.
                    XmlCache.getInstance().putString(url, localPath);
                    glide(glideRequests, imageView, localPath, holder);
                }, Throwable::printStackTrace);
    }


    /**
     * 统一的图片加载入口，头像占位图时做圆形裁切。
     *
     * @param url    图片地址
     * @param holder 占位图及错误图资源
     */
    public static void glide(GlideRequests glideRequests, ImageView imageView, String url, int holder) {
        // Returns before Glide is touched when AndroidLifecycleUtils.canLoadImage refuses the
        // view's context or the URL is null or empty. The view then keeps whatever it already
        // showed.
        if (!AndroidLifecycleUtils.canLoadImage(imageView.getContext()) || TextUtils.isEmpty(url)) {
            return;
        }

        Echo.INSTANCE.image(url);

        GlideRequest<Drawable> builder = glideRequests.load(url);
        // The placeholder resource decides the shape: only holder_avatar gets circleCrop, and
        // every other holder loads uncropped.
        if (holder == R.drawable.holder_avatar)
            builder = builder.circleCrop();
        builder.placeholder(holder)
                .error(holder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //特殊判断404
                        Echo.INSTANCE.image("exception:" + e + "\nurl: " + url);
                        if (StringUtils.isLink(url) && e != null) {
                            e.toString().contains("404");
                        }
                        // Returning false leaves the failure to Glide, which then shows the error
                        // drawable set above.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }
}
