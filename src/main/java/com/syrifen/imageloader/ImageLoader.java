/*
 * Builds one image request per call through a chain started by with(view). load(path) picks the
 * decode size, forms a cache key from the path, frame time, circle flag and size, and records that
 * key as the view's latest request. A cache hit is delivered at once. Otherwise the view is
 * cleared and a pool thread decodes, optionally crops to a circle and caches the bitmap, then
 * posts back to the main thread, where the result is shown only if the key is still the view's
 * latest. load must run on the main thread, since the request map and the view are touched there.
 */
package com.syrifen.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image file, a frame of a video file, or an image from an http(s) address into an
 * ImageView, off the main thread, with a memory cache. A later request for the same view wins, so
 * recycled list rows never show an older picture.
 */
public class ImageLoader {

    /**
     * Results are posted through this handler so the view, the listener and REQUESTS are touched
     * on the main thread only.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * At most three decodes run at once; later requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * The budget is an eighth of the heap limit in bytes, and sizeOf counts bytes too, so entries
     * are evicted once their pixel memory passes it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * The latest request of each view; touched on the main thread only.
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    private final ImageView target;
    /**
     * These options start at 0 or false, which load reads as no circle, a size taken from the view
     * or screen, and frame time 0.
     */
    private boolean circle;
    private int width;
    private int height;
    private long frameTime;
    private ImageLoadProcessInterface listener;

    private ImageLoader(ImageView target) {
        this.target = target;
    }

    public static ImageLoader with(ImageView target) {
        return new ImageLoader(target);
    }

    /**
     * Crops to a circle.
     */
    public ImageLoader circle(boolean circle) {
        this.circle = circle;
        return this;
    }

    /**
     * Largest width to decode to (default: the view's, else the screen's).
     */
    public ImageLoader width(int width) {
        this.width = width;
        return this;
    }

    public ImageLoader height(int height) {
        this.height = height;
        return this;
    }

    /**
     * For video files: the time of the frame shown, in microseconds.
     */
    public ImageLoader frameTime(long frameTime) {
        this.frameTime = frameTime;
        return this;
    }

    public ImageLoader processListener(ImageLoadProcessInterface listener) {
        this.listener = listener;
        return this;
    }

    public void load(final String path) {
        // A view not yet laid out reports width 0, so the screen is the fallback: with no width
        // set, an unmeasured view on a 1080-wide screen gives 1080.
        final int maxWidth = width > 0 ? width : target.getWidth() > 0 ? target.getWidth() : target.getResources().getDisplayMetrics().widthPixels;
        final int maxHeight = height > 0 ? height : target.getHeight() > 0 ? target.getHeight() : target.getResources().getDisplayMetrics().heightPixels;
        // Every option is part of the key, so the same path at another size or shape is cached
        // apart, e.g. /a.mp4|0|true|540x960.
        final String key = path + "|" + frameTime + "|" + circle + "|" + maxWidth + "x" + maxHeight;
        // Recorded before the cache lookup, so a result still pending for an older request of this
        // view is dropped when it arrives.
        REQUESTS.put(target, key);
        if (listener != null) {
            listener.onLoadStart();
        }
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            // A hit calls the listener synchronously, before load returns.
            finish(cached);
            return;
        }
        // Cleared so a recycled view does not keep showing its previous picture while this one
        // decodes.
        target.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(path, maxWidth, maxHeight);
                    if (bitmap != null && circle) {
                        bitmap = toCircle(bitmap);
                    }
                } catch (Exception e) {
                    // Any failure leaves bitmap null, so the main thread reports onLoadFailed.
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // Only successes are cached, so a failed path is tried again on the next load.
                    CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A request that is no longer the view's latest gets no listener calls
                        // after onLoadStart.
                        if (key.equals(REQUESTS.get(target))) {
                            finish(result);
                        }
                    }
                });
            }
        });
    }

    private void finish(Bitmap bitmap) {
        REQUESTS.remove(target);
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onLoadSuccess();
            } else {
                listener.onLoadFailed();
            }
            listener.onLoadFinish();
        }
    }

    private Bitmap decode(String path, int maxWidth, int maxHeight) throws Exception {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            URLConnection connection = new URL(path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            byte[] data;
            try {
                // The whole body is buffered because BitmapFactory reads it twice, once for bounds
                // and once for pixels, and a network stream can be read only once.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
            BitmapFactory.Options remote = new BitmapFactory.Options();
            remote.inJustDecodeBounds = true;
            // Bounds only: this call returns no bitmap but fills outWidth and outHeight for
            // fitSampleSize.
            BitmapFactory.decodeByteArray(data, 0, data.length, remote);
            fitSampleSize(remote, maxWidth, maxHeight);
            return BitmapFactory.decodeByteArray(data, 0, data.length, remote);
        }
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth is not positive when BitmapFactory cannot read the file as an image, and such a
        // file is then treated as a video.
        if (options.outWidth > 0) {
            fitSampleSize(options, maxWidth, maxHeight);
            return BitmapFactory.decodeFile(path, options);
        }
        // Not an image: take the video frame.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // CLOSEST_SYNC takes the key frame nearest frameTime, which may differ from the exact
            // time asked for.
            Bitmap frame = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            // Scale is capped at 1 so frames only shrink, keeping their aspect: a 1920x1080 frame
            // into 540x960 gives min(0.28125, 0.889) = 0.28125, so 540x303.
            float scale = Math.min(1f, Math.min((float) maxWidth / frame.getWidth(), (float) maxHeight / frame.getHeight()));
            return scale < 1f ? Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale), true) : frame;
        } finally {
            // Released on every path, including when setDataSource throws.
            retriever.release();
        }
    }

    /** The largest power-of-two subsampling that keeps the image at least maxWidth x maxHeight. */
    private static void fitSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        options.inSampleSize = 1;
        // Doubles while both halved sides still reach the bounds: 4000x3000 into 1000x700 goes 1,
        // 2, 4 and stops before 8 (500 < 1000), decoding about 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        // Turned off so the next decode with these options returns pixels.
        options.inJustDecodeBounds = false;
    }

    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(output);
        // Shifting by half the overhang centres the square on the source: a 300x200 source gives
        // size 200, a shift of -50, and the circle drawn at (150,100) lands at (100,100) in the
        // output.
        canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
        return output;
    }
}
