/*
 * List adapter that shows the host's messages, one row each with title, capitalized send date and
 * an unread icon. It keeps the same list object as the host's unread counter rather than a copy.
 * The message count is passed to the host once, at construction.
 */
package app.epg;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.globallive.oletv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.player2.PlayerFragment;

import app.model.Message;

public final class MessageAdapter extends BaseAdapter {

    public final PlayerFragment host;
    public final SimpleDateFormat dateFormat;
    public final Handler handler = new Handler();
    public List<Message> messages;

    public MessageAdapter(PlayerFragment host) {
        this.host = host;
        // The date pattern comes from a string resource and uses the default locale.
        this.dateFormat = new SimpleDateFormat(host.getString(R.string.full_date_format), Locale.getDefault());
        this.messages = host.host.unreadCounter.messages;
        host.setMessagesCount(messages.size());
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return position < messages.size() ? messages.get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Unlike getItem, this indexes the list directly, so position must be inside it.
        Message message = messages.get(position);

        if (view == null) {
            view = host.getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }

        // Each row carries its message as the view tag, also when the view is recycled.
        view.setTag(message);

        ImageView unreadIcon = view.findViewById(R.id.messageIcon);
        TextView titleTextView = view.findViewById(R.id.messageTitle);
        TextView sentTextView = view.findViewById(R.id.messageSent);

        String dateString = dateFormat.format(new Date(message.sent));
        // Only the first character is uppercased and the rest of the date keeps its case.
        dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);

        titleTextView.setText(message.title);
        sentTextView.setText(dateString);
        // The unread icon shows only while read is 0 or below.
        unreadIcon.setVisibility(message.read > 0 ? View.GONE : View.VISIBLE);

        return view;
    }
}
