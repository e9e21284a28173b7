package app.player2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import imaging.LoadCallback;

public final class ImageLoadCallback implements LoadCallback<Drawable> {
    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onCleared() {

    }

    @Override
    public final void onLoaded(Drawable drawable) {
        // The view is hidden once the drawable arrives; the drawable itself is never set on it.
        this.imageView.setVisibility(View.GONE);
    }
}
