package app.epg;

import android.graphics.drawable.Drawable;
import android.view.View;

import request.LoadCallback;

public final class RecordingImageCallback implements LoadCallback<Drawable> {
    public final RecordingAdapter.RecordingHolder holder;

    public RecordingImageCallback(RecordingAdapter.RecordingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadCleared() {}

    @Override
    public void onResourceReady(Drawable resource) {
        // The loaded image replaces the background.
        holder.backgroundView.get().setVisibility(View.GONE);
    }
}
