/*
 * Turns touches on a view into four navigation callbacks that subclasses supply. onTouch passes
 * every event to the GestureDetector built in the constructor. Its fling listener picks one
 * callback, and that callback's boolean becomes the fling's handled result.
 */
package input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings into navigation: left/right into previous/next, down/up into rewind/forward.
 */
public abstract class NavigationHandler implements View.OnTouchListener {
    public final GestureDetector detector;

    public NavigationHandler(Context context) {
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // The larger absolute velocity wins. A fling of (300, -500) counts as vertical
                // and, with Y negative (upward), calls onForward. A tie goes to the vertical
                // branch.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    return velocityX > 0 ? onPrevious() : onNext();
                }
                return velocityY > 0 ? onRewind() : onForward();
            }
        });
    }

    public abstract boolean onPrevious();

    public abstract boolean onNext();

    public abstract boolean onRewind();

    public abstract boolean onForward();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }
}
