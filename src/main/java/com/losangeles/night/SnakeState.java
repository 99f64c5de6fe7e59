/*
 * The flag is volatile, so a write on one thread is seen by the render thread's next read without
 * locking.
 */
package com.losangeles.night;

/**
 * The snake's run flag: SnakeSurfaceView's render thread loops until the UI thread sets it.
 */
public class SnakeState {
    public static volatile boolean stopped;
}
