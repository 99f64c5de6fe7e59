/*
 * Tests SnakeSurfaceView's render thread against a shadowed surface. It creates the surface by
 * hand and watches the public posX and frameIndex fields until the snake begins a new pass. It
 * then checks that destroying and quickly re-creating the surface leaves exactly one render
 * thread, and that a final destroy stops drawing and sets SnakeState.stopped.
 */
package com.zennovo.snake.screen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.losangeles.night.SnakeState;
import com.netviet.snake.onscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SnakeSurfaceViewTest.DrawableSurface.class)
public class SnakeSurfaceViewTest {
    /** The host's surface, with a canvas to draw on while it exists; counts the frames posted. */
    @Implements(SurfaceView.class)
    public static class DrawableSurface extends ShadowSurfaceView {
        /**
         * Static, so it counts every frame posted by any view in the test process.
         */
        static final AtomicInteger posted = new AtomicInteger();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // Matches the 320×470 layout the test gives the view. Each lockCanvas wraps this same
            // bitmap in a new Canvas.
            private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted.incrementAndGet();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static long renderThreads() {
        // Counts live threads whose stack holds a frame of any nested class of SnakeSurfaceView,
        // found by the "$" suffix. Each thread counts once, whatever its depth.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SnakeSurfaceView.class.getName() + "$"))).count();
    }

    @Test
    public void snakeCrawlsAcrossAgainAndAgainUntilSurfaceIsDestroyed() throws Exception {
        SnakeSurfaceView view = (SnakeSurfaceView) View.inflate(
                RuntimeEnvironment.getApplication(), R.layout.snake_surfaceview, null);
        // Gives the view a real 320×470 size to move across.
        view.layout(0, 0, 320, 470);
        SurfaceHolder holder = view.getHolder();
        // Calls every registered callback, as the platform does when a surface appears; this is
        // what starts the render thread.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        float start = Float.NaN;
        boolean crossed = false;
        long deadline = System.currentTimeMillis() + 30000;
        // While x does not rise, start follows it down. Crossed turns true the first time x
        // exceeds the previous poll's value, which marks a wrap to a new pass. Example: polls
        // reading 300, 250, 40, 310 leave start at 40 and stop at 310.
        while (!crossed && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            float x = view.posX;
            if (Float.isNaN(start) && view.frameIndex > 0) start = x;
            crossed = view.frameIndex > 0 && x > start;
            if (!crossed && !Float.isNaN(start)) start = x;
        }
        assertTrue("the snake starts a new crossing", crossed);
        // frameIndex is not kept below snakeFrames.length; it counts on past a full cycle of
        // sprite frames.
        assertTrue(view.frameIndex > SnakeSurfaceView.snakeFrames.length);
        assertTrue(view.angle >= 0 && view.angle < 360);
        assertTrue(DrawableSurface.posted.get() > 0);

        view.surfaceDestroyed(holder);
        view.surfaceCreated(holder);
        Thread.sleep(50);
        // A destroy straight followed by a create must leave one render thread, not the old one
        // running beside the new one.
        assertEquals("one render thread after a quick re-create", 1, renderThreads());
        view.surfaceDestroyed(holder);
        // Checked with no wait, so the render thread must have ended by the time surfaceDestroyed
        // returns.
        assertEquals(0, renderThreads());
        assertTrue(SnakeState.stopped);
        int frames = DrawableSurface.posted.get();
        Thread.sleep(100);
        // No frame may be posted in the 100 ms after the final destroy.
        assertEquals(frames, DrawableSurface.posted.get());
    }
}
