/*
 * An image view whose height is derived from its width at a fixed 720:411 ratio.
 */
package br.tv.ole.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class FixedRatioImageView extends AppCompatImageView {
    public FixedRatioImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size whatever its mode, and the height spec is ignored. For example,
        // 1280 px wide gives 1280*411/720 = 730 px after integer division.
        setMeasuredDimension(size, (size * 411) / 720);
    }
}
