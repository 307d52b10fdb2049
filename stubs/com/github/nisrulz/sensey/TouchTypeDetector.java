/*
 * Stand-in for the Sensey gesture library's touch-type detector, which no registry here serves:
 * turns an activity's touch events into taps, long presses, and scroll and swipe directions.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchTypeDetector {

    public static final int SCROLL_DIR_UP = 1;
    public static final int SCROLL_DIR_DOWN = 2;
    public static final int SCROLL_DIR_LEFT = 3;
    public static final int SCROLL_DIR_RIGHT = 4;
    public static final int SWIPE_DIR_UP = 6;
    public static final int SWIPE_DIR_DOWN = 7;
    public static final int SWIPE_DIR_LEFT = 8;
    public static final int SWIPE_DIR_RIGHT = 9;

    public interface TouchTypListener {
        void onSingleTap();

        void onDoubleTap();

        void onLongPress();

        void onTwoFingerSingleTap();

        void onThreeFingerSingleTap();

        void onScroll(int scrollDirection);

        void onSwipe(int swipeDirection);
    }

    private final TouchTypListener listener;
    private final GestureDetector gestureDetector;
    private int maxPointers;

    TouchTypeDetector(Context context, final TouchTypListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distances run from the new point back to the old one
                listener.onScroll(direction(-distanceX, -distanceY, SCROLL_DIR_UP));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Every fling is reported as a swipe here, with its direction taken from velocity
                // alone; the library also requires the move to cover a minimum distance.
                listener.onSwipe(direction(velocityX, velocityY, SWIPE_DIR_UP));
                return true;
            }
        });
    }

    /** The main direction of a move, counted from the given "up" constant: up, down, left, right. */
    private static int direction(float dx, float dy, int up) {
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? up + 3 : up + 2;
        }
        return dy > 0 ? up + 1 : up;
    }

    void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            maxPointers = 1;
        }
        maxPointers = Math.max(maxPointers, event.getPointerCount());
        if (action == MotionEvent.ACTION_UP && maxPointers > 1
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            if (maxPointers == 2) {
                listener.onTwoFingerSingleTap();
            } else if (maxPointers == 3) {
                listener.onThreeFingerSingleTap();
            }
        }
        gestureDetector.onTouchEvent(event);
    }
}
