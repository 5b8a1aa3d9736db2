package android.support.v4.h;

import android.view.MotionEvent;

public final class f {
    public static boolean a(MotionEvent motionEvent) {
        // True only when every bit of 8194 is set in the event source.
        return (motionEvent.getSource() & 8194) == 8194;
    }
}
