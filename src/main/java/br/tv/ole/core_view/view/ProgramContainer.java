/*
 * A relative layout that watches touches on their way to its children and turns a mainly
 * horizontal drag into a one-step change of the EPG fragment's hourOffset. The down event records
 * the origin, and a qualifying move claims the gesture. That move also sets swiping, so later
 * moves are intercepted too, until ACTION_UP reaching onTouchEvent clears the flag. Swipes change
 * nothing while the RADIO category is selected.
 */
package br.tv.ole.core_view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.player2.EpgFragment;
import app.player2.ProgramContainerListener;

public class ProgramContainer extends RelativeLayout {
    /**
     * Must be a ProgramContainerListener, since a swipe casts it to that type to reach the
     * fragment; while it is null the gesture is still claimed but changes nothing.
     */
    public SwipeListener swipeListener;
    public float downX = 0.0f;
    public float downY = 0.0f;
    public boolean swiping = false;

    /**
     * Declares no methods; it only types the listener field.
     */
    public interface SwipeListener {
    }

    public ProgramContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // The down point is the origin each swipe is measured from.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (this.swiping) {
                    return true;
                }
                float y = motionEvent.getY() - this.downY;
                float x = motionEvent.getX() - this.downX;
                // A mainly horizontal move of more than 100 px counts as a swipe
                if (Math.abs(x) > Math.abs(y) && Math.abs(x) > 100.0f) {
                    SwipeListener swipeListener = this.swipeListener;
                    if (swipeListener != null) {
                        // A right drag steps back but never below zero; a left drag steps forward
                        // with no upper bound here.
                        if (x > 0.0f) {
                            EpgFragment epgFragment = ((ProgramContainerListener) swipeListener).fragment;
                            if (!"RADIO".equals(epgFragment.selectedCategory)) {
                                int hourOffset = epgFragment.hourOffset;
                                if (hourOffset > 0) {
                                    epgFragment.hourOffset = hourOffset - 1;
                                    epgFragment.updateClock(false);
                                }
                            }
                        } else {
                            EpgFragment epgFragment = ((ProgramContainerListener) swipeListener).fragment;
                            if (!"RADIO".equals(epgFragment.selectedCategory)) {
                                epgFragment.hourOffset++;
                                epgFragment.updateClock(false);
                            }
                        }
                    }
                    // Returning true takes the gesture over from the children, and the flag keeps
                    // later moves claimed until the up event.
                    this.swiping = true;
                    return true;
                }
            }
        } else {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
        }
        return false;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            // Clearing the flag on the up event lets the next gesture be judged afresh.
            this.swiping = false;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
