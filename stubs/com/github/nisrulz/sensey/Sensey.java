/*
 * Stand-in for the Sensey gesture library, which no registry here serves: the singleton with the
 * members the viewer calls. Touch-type detection is done by TouchTypeDetector; sensors are not.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.MotionEvent;

public class Sensey {

    private static final Sensey INSTANCE = new Sensey();

    private TouchTypeDetector touchTypeDetector;

    public static Sensey getInstance() {
        return INSTANCE;
    }

    /** Sensors are not stood in for, so there is nothing to set up. */
    public void init(Context context) {
    }

    public void startTouchTypeDetection(Context context, TouchTypeDetector.TouchTypListener listener) {
        touchTypeDetector = new TouchTypeDetector(context, listener);
    }

    /** Hands one touch event of the activity to the detector, if detection is on. */
    public void setupDispatchTouchEvent(MotionEvent event) {
        if (touchTypeDetector != null) {
            touchTypeDetector.onTouchEvent(event);
        }
    }

    public void stopTouchTypeDetection() {
        touchTypeDetector = null;
    }

    public void stop() {
        stopTouchTypeDetection();
    }
}
