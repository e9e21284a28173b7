/*
 * Glide listener for a recording's program image. It hides the holder's channel-logo background
 * once the image is ready and leaves the background in place if loading fails. Both methods return
 * false, so Glide still delivers the image or error to the target itself.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class RecordingImageCallback implements RequestListener<Drawable> {
    public final RecordingAdapter.RecordingHolder holder;

    public RecordingImageCallback(RecordingAdapter.RecordingHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The loaded image replaces the background.
        holder.backgroundView.get().setVisibility(View.GONE);
        return false;
    }
}
