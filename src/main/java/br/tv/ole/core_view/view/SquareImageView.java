/*
 * An image view measured as a square, with both sides taken from the height it is offered.
 */
package br.tv.ole.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width spec is ignored and the height spec size is used whatever its mode, so a 200
        // px height yields 200 x 200.
        setMeasuredDimension(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }
}
