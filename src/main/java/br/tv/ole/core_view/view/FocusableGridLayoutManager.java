/*
 * A grid layout manager that, when the default focus search gives up at an item, moves focus to a
 * neighbouring grid position worked out from the span count. The key direction becomes a position
 * offset that depends on the scroll orientation, and a step within one line of spans is kept
 * inside that line.
 */
package br.tv.ole.core_view.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FocusableGridLayoutManager extends GridLayoutManager {
    public FocusableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public final View onFocusSearchFailed(View view, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the default search finds nothing, focus is left alone and null is returned.
        View defaultResult = super.onFocusSearchFailed(view, direction, recycler, state);
        if (defaultResult == null) {
            return null;
        }
        int position = getPosition(view);
        int spanCount = getSpanCount();
        int orientation = getOrientation();
        int outOfRange = 0;
        int offset;
        // Directions: 17 left, 33 up, 66 right, 130 down; orientation 1 is vertical, 0 horizontal
        if (orientation == 1) {
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction == 130) {
                            offset = spanCount;
                        } else {
                            // Any other direction gives offset 0, which resolves back to the
                            // current item.
                            offset = 0;
                        }
                    } else {
                        offset = 1;
                    }
                } else {
                    offset = -spanCount;
                }
            } else {
                offset = -1;
            }
        } else if (orientation != 0) {
            // An orientation other than 0 or 1 also resolves to the current item.
            offset = 0;
        } else if (direction != 17) {
            if (direction != 33) {
                if (direction != 66) {
                    if (direction == 130) {
                        offset = 1;
                    } else {
                        offset = 0;
                    }
                } else {
                    offset = spanCount;
                }
            } else {
                offset = -1;
            }
        } else {
            offset = -spanCount;
        }
        // Offsets of plus or minus 1 move within the current line of spans. With 4 spans, position
        // 7 and offset +1, the column is 3 + 1 = 4, which is out of range, so focus stays at 7.
        if (Math.abs(offset) == 1) {
            int column = (position % spanCount) + offset;
            if (column < 0 || column >= spanCount) {
                outOfRange = 1;
            }
        } else {
            int target = position + offset;
            if (target < 0 && target >= spanCount) {
                outOfRange = 1;
            }
        }
        // findViewByPosition returns null when no attached child holds that position, so a target
        // beyond the laid-out items yields null.
        return findViewByPosition(outOfRange == 0 ? position + offset : position);
    }
}
