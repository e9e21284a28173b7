/*
 * Feeds a RecyclerView with a looping channel strip. Positions map onto rounds of channels plus
 * one entry, the first entry of each round carrying a null channel. Focusing an entry records its
 * position and passes its channel to the fragment. The channel list is copied once, at
 * construction, from the loader's catch-up channels.
 */
package app.epg;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import br.com.globallive.oletv.R;

import java.util.ArrayList;

import app.model.Channel;
import app.player2.PlayerFragment;

/**
 * Channel carousel of the recording list: entry 0 of every round is "all recordings", then the
 * catch-up channels. Focusing an entry selects it for the recording grid.
 */
public final class EpgRowHolder extends RecyclerView.Adapter<EpgRowHolder.RowViewHolder> {
    public final PlayerFragment host;
    public final ArrayList<Channel> channels;
    public int selected = RecyclerView.NO_POSITION;

    public EpgRowHolder(PlayerFragment host) {
        this.host = host;
        channels = new ArrayList<Channel>(host.host.channelLoader.catchUpChannels);
    }

    // an even number of whole rounds, so the middle position starts a round
    @Override
    public int getItemCount() {
        int round = channels.size() + 1;
        // With four channels a round is 5: 2147483647 / 10 = 214748364, times 10 gives 2147483640,
        // whose half, 1073741820, is a multiple of 5; with no channels every position is the null
        // entry.
        return Integer.MAX_VALUE / (2 * round) * 2 * round;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_watching, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // Position 12 with four channels gives index 2, the second channel; index 0 has no
        // channel.
        int index = position % (channels.size() + 1);
        holder.channel = index == 0 ? null : channels.get(index - 1);
        if (holder.channel == null) {
            holder.logo.setImageResource(R.drawable.icon_start_over_black);
        } else if (holder.channel.logoUrl != null) {
            Glide.with(host.getContext()).load(holder.channel.logoUrl).into(holder.logo);
        } else {
            holder.logo.setImageBitmap(BitmapFactory.decodeResource(host.getResources(), R.drawable.icon_channel));
        }
    }

    public final class RowViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
        public final ImageView logo;
        public Channel channel;

        public RowViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.channelWatchingLogo);
            view.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Stores the adapter position, not the channel index; the first entry of a round
                // passes a null channel.
                selected = getBindingAdapterPosition();
                host.updateRecordingChannel(channel, false);
            }
        }
    }
}
