// Stand-in for android-gif-drawable's GifDrawable: the served library's native decoder cannot load
// on the JVM, so this one decodes with Glide's gifdecoder, shows each frame for its delay, tells its
// listeners when a loop ends and stops after the loop count (0 plays forever).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) { return Bitmap.createBitmap(width, height, config); }
        @Override public void release(Bitmap bitmap) { }
        @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
        @Override public void release(byte[] bytes) { }
        @Override public int[] obtainIntArray(int size) { return new int[size]; }
        @Override public void release(int[] array) { }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable frameEnded = this::onFrameEnded;
    private Bitmap frame;
    private int loopCount;
    private int loopsDone;
    private boolean running;

    public GifDrawable(byte[] bytes) throws IOException {
        if (decoder.read(bytes) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Not a GIF");
        }
        start();
    }

    /** Null when the resource cannot be read as a GIF. */
    public static GifDrawable createFromResource(Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new GifDrawable(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    private void showNextFrame() {
        decoder.advance();
        frame = decoder.getNextFrame();
        invalidateSelf();
        handler.postDelayed(frameEnded, decoder.getNextDelay());
    }

    private void onFrameEnded() {
        if (decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1) {
            int loopNumber = loopsDone++;
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loopNumber);
            }
            if (loopCount != 0 && loopsDone >= loopCount) {
                running = false;
            }
        }
        if (running) {
            showNextFrame();
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            showNextFrame();
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(frameEnded);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT in this stub, unlike the library, which reports OPAQUE when the GIF
        // has no transparency and the paint alpha is full.
        return PixelFormat.TRANSLUCENT;
    }
}
