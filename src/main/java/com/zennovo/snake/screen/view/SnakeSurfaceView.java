/*
 * Draws an animated snake sliding across a transparent surface kept on top of the window. Once the
 * surface exists, a background thread loads the first frame to size it. It then loops until the
 * shared SnakeState.stopped flag is set, each pass clearing the canvas, decoding the next of 80
 * frames, moving the snake by speed, rotating and shifting the canvas for the display rotation,
 * and drawing the scaled frame. After the snake leaves view, the next pass picks a new random
 * angle, speed and start point. surfaceDestroyed sets the flag, joins the thread and frees the
 * bitmap.
 */
package com.zennovo.snake.screen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.losangeles.night.DisplayUtils;
import com.losangeles.night.SnakeState;
import com.netviet.snake.onscreen.R;

import java.util.Random;

public class SnakeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    // CONSTANTS
    static final int[] snakeFrames = new int[]{R.drawable.snake1, R.drawable.snake2, R.drawable.snake3, R.drawable.snake4, R.drawable.snake5, R.drawable.snake6, R.drawable.snake7, R.drawable.snake8, R.drawable.snake9, R.drawable.snake10, R.drawable.snake11, R.drawable.snake12, R.drawable.snake13, R.drawable.snake14, R.drawable.snake15, R.drawable.snake16, R.drawable.snake17, R.drawable.snake18, R.drawable.snake19, R.drawable.snake20, R.drawable.snake21, R.drawable.snake22, R.drawable.snake23, R.drawable.snake24, R.drawable.snake25, R.drawable.snake26, R.drawable.snake27, R.drawable.snake28, R.drawable.snake29, R.drawable.snake30, R.drawable.snake31, R.drawable.snake32, R.drawable.snake33, R.drawable.snake34, R.drawable.snake35, R.drawable.snake36, R.drawable.snake37, R.drawable.snake38, R.drawable.snake39, R.drawable.snake40, R.drawable.snake41, R.drawable.snake42, R.drawable.snake43, R.drawable.snake44, R.drawable.snake45, R.drawable.snake46, R.drawable.snake47, R.drawable.snake48, R.drawable.snake49, R.drawable.snake50, R.drawable.snake51, R.drawable.snake52, R.drawable.snake53, R.drawable.snake54, R.drawable.snake55, R.drawable.snake56, R.drawable.snake57, R.drawable.snake58, R.drawable.snake59, R.drawable.snake60, R.drawable.snake61, R.drawable.snake62, R.drawable.snake63, R.drawable.snake64, R.drawable.snake65, R.drawable.snake66, R.drawable.snake67, R.drawable.snake68, R.drawable.snake69, R.drawable.snake70, R.drawable.snake71, R.drawable.snake72, R.drawable.snake73, R.drawable.snake74, R.drawable.snake75, R.drawable.snake76, R.drawable.snake77, R.drawable.snake78, R.drawable.snake79, R.drawable.snake80};

    // VARIABLES
    private final double sizeConstant = 1.63577856E06;
    float scale;
    Bitmap frameBitmap;
    Paint paint = null;
    int frameWidth = 0;
    int frameHeight = 0;
    /**
     * Counts every frame drawn; taken modulo 80 it picks the drawable, so index 80 shows snake1
     * again.
     */
    int frameIndex = 0;
    /**
     * True at start and whenever the snake leaves the screen, so the loop picks a fresh path
     * before its next draw.
     */
    boolean needsReset = true;
    float angle = 0;
    /**
     * Sine of the angle's distance from 180 degrees, in 0..1: 0 near 0 or 180 degrees and 1 at 90
     * or 270; for example, angle 270 gives |270 − 180| = 90 and a sine of 1.
     */
    double sinAngle = 0;
    float posX = 0;
    float posY = 0;
    float speed = 0;
    /**
     * Display rotation, read when the surface is created and again on each configuration change;
     * the render thread picks its rotate and translate branch from it.
     */
    int rotation;
    private float startOffset = 0;
    boolean vertical = false;
    private Thread renderThread;

    public SnakeSurfaceView(Context context) {
        super(context);
        initPaint();
    }

    public SnakeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SnakeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public SnakeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        getHolder().addCallback(this);
        // Being on top with a translucent format lets cleared pixels show whatever lies beneath
        // the view.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.rotation = wm.getDefaultDisplay().getRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SnakeState.stopped = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Cleared before the thread starts, because the static flag may still be true from an
        // earlier surface or detach.
        SnakeState.stopped = false;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.rotation = wm.getDefaultDisplay().getRotation();

        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int shortSide;
                if (getWidth() > getHeight()) {
                    shortSide = getHeight();
                } else {
                    shortSide = getWidth();
                }
                // Frames are scaled against a 1440-pixel short side times 4; for example, a
                // 1080-pixel short side gives 1080 / 1440 × 4 = 3.0.
                scale = shortSide / 1440.0f * 4.00f;

                frameBitmap = loadFrame(snakeFrames[0]);
                frameWidth = (int) (frameBitmap.getWidth() * scale);
                frameHeight = (int) (frameBitmap.getHeight() * scale);

                while (!SnakeState.stopped) {
                    long startLoop = System.currentTimeMillis();

                    if (needsReset) {
                        needsReset = false;
                        // Picks a whole angle from 0 to 359 degrees.
                        angle = new Random(new Random().nextInt()).nextInt(360);
                        sinAngle = Math.sin(Math.toRadians(Math.abs(angle - 180)));

                        // Paths with sinAngle near 1 move up to 2.5 times faster: the step is 1.25
                        // dp per pass times (1 + 1.5 × sinAngle).
                        speed = (float) (DisplayUtils.dpToPx(getContext(), 1.25f) * (1 + 1.5 * sinAngle));
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                            // The start lies past the right edge by the speed plus half the
                            // height–width gap weighted by sinAngle; for example, 1080×1920 at
                            // sinAngle 1 gives 1080 + 420 + speed. Sideways rotations also add
                            // half of the width minus the frame height.
                            posX = (float) (getWidth() + (getHeight() - getWidth()) / 2.0f * sinAngle + speed + (getWidth() - frameHeight) / 2.0f);
                        } else {
                            posX = (float) (getWidth() + (getHeight() - getWidth()) / 2.0f * sinAngle + speed);
                        }
                        posY = (getHeight() - frameHeight) / 2.0f;
                        // Records whether the path was chosen in a sideways rotation, so a
                        // rotation change mid-run picks the matching translate.
                        vertical = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
                    }

                    Canvas canvas = getHolder().lockCanvas();
                    // lockCanvas can return null while the surface is not ready; that pass then
                    // skips drawing and only paces itself.
                    if (canvas != null) {
                        // CLEAR wipes the last frame to full transparency, then SRC makes the
                        // bitmap replace pixels outright, alpha included.
                        paint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(paint);
                        paint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.SRC));

                        // A new bitmap is decoded from resources on every pass, and the reference
                        // to the previous one is dropped.
                        frameBitmap = loadFrame(snakeFrames[frameIndex++ % snakeFrames.length]);

                        // Rotations are about the view centre, so the snake always moves toward
                        // lower x in the rotated canvas, whatever the angle.
                        posX -= speed;
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                            if (rotation == Surface.ROTATION_90) {
                                canvas.rotate(angle + 270, getWidth() / 2.0f, getHeight() / 2.0f);
                            } else if (rotation == Surface.ROTATION_270) {
                                canvas.rotate(angle + 90, getWidth() / 2.0f, getHeight() / 2.0f);
                            }
                            if (!vertical) {
                                canvas.translate(posX + posY, posY + (getHeight() - frameWidth) / 2.0f);
                            } else {
                                canvas.translate(posX, posY);
                            }
                        } else {
                            if (rotation == Surface.ROTATION_0) {
                                canvas.rotate(angle, getWidth() / 2.0f, getHeight() / 2.0f);
                            } else if (rotation == Surface.ROTATION_180) {
                                canvas.rotate(angle + 180, getWidth() / 2.0f, getHeight() / 2.0f);
                            }
                            if (vertical) {
                                canvas.translate(posX - (getHeight() - frameHeight) / 2.0f, posY - (getWidth() - frameWidth) / 2.0f);
                            } else {
                                canvas.translate(posX, posY);
                            }
                        }

                        Matrix matrix = new Matrix();
                        matrix.preScale(scale, scale);
                        canvas.drawBitmap(frameBitmap, matrix, paint);
                        getHolder().unlockCanvasAndPost(canvas);

                        // The snake counts as gone once posX, plus posY in sideways rotations,
                        // falls below minus the frame width and the same weighted half gap used
                        // for the start. The loop then waits 300 ms and resets.
                        if (((rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) && posX < -(frameWidth + (getHeight() - getWidth()) / 2.0f * sinAngle)) ||
                                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && posX + posY < -(frameWidth + (getWidth() - getHeight()) / 2.0f * sinAngle))) {
                            needsReset = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Paces each pass to at least 6 ms: a pass that took 2 ms sleeps 4, and one
                    // that took 6 ms or more does not sleep.
                    long sleepNeeded = 6L - (System.currentTimeMillis() - startLoop);
                    if (sleepNeeded > 0L) {
                        try {
                            Thread.sleep(sleepNeeded);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the render loop, waits for it to end and then frees the current frame bitmap.
        SnakeState.stopped = true;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * Decodes at full resource size; scaling happens only through the draw matrix.
     */
    final Bitmap loadFrame(int frameId) {
        return BitmapFactory.decodeResource(getResources(), frameId);
    }
}
