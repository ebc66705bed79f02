/*
 * Wraps Glide image loading into an ImageView through one shared instance. It offers plain and
 * circular variants, each optionally with a placeholder image, an error image and a result
 * listener. The circular variants share a request built by circle(), which applies CircleTransform
 * to crop the decoded bitmap to a centred square and paint it as a round image.
 */
package www.zhihuatemple.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * 网络图片加载（Glide）
 */
public class GlideUtils {

    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final GlideUtils instance = new GlideUtils();

    private GlideUtils() {
    }

    public static GlideUtils getInstance() {
        return instance;
    }

    /** 普通图片 */
    public void loadNormalPic(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 普通图片，带加载中、失败时的图片
     *
     * @param listener 加载结果回调，可为 null
     */
    public void LoadContextBitmap(Context context, String url, ImageView imageView, int placeholderRes, int errorRes,
                                  RequestListener<String, GlideDrawable> listener) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).listener(listener).into(imageView);
    }

    /** 圆形图片（头像、封面） */
    public void LoadContextCircleBitmap(Context context, String url, ImageView imageView) {
        circle(context, url).into(imageView);
    }

    /**
     * 圆形图片，带加载中、失败时的图片
     *
     * @param listener 加载结果回调，可为 null
     */
    public void LoadContextCircleBitmap(Context context, String url, ImageView imageView, int placeholderRes,
                                        int errorRes, RequestListener<String, GlideDrawable> listener) {
        circle(context, url).placeholder(placeholderRes).error(errorRes).listener(listener).into(imageView);
    }

    /**
     * Each call creates a new CircleTransform. Its getId value is what Glide uses to tell
     * transformed results apart in its cache.
     */
    private DrawableRequestBuilder<String> circle(Context context, String url) {
        return Glide.with(context).load(url).transform(new CircleTransform(context));
    }

    /**
     * 把图片居中裁成正方形后画成圆形
     */
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The side is the source's shorter edge, so a 300x200 image gives a 200x200 result.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            // A pooled bitmap is reused when one is available and cleared to transparent, since it
            // may still hold earlier pixels; otherwise a new bitmap is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            } else {
                result.eraseColor(0);
            }
            BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Shifting the shader by half the excess centres the crop. For 300x200 the shader
            // moves 50 px left, so source columns 50 to 249 fill the square.
            matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            // A circle of radius size/2 at the centre paints the square's inscribed circle with
            // the shader and leaves the corners transparent.
            float r = size / 2f;
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // This fixed id identifies the transformation in Glide's cache keys, so results made
            // by a different drawing need a different id.
            return "www.zhihuatemple.com.utils.GlideUtils.CircleTransform";
        }
    }
}
