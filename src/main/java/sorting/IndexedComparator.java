package sorting;

import java.util.Comparator;

import app.model.Channel;

public final class IndexedComparator implements Comparator<Channel> {

    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Channel channel, Channel channel2) {
        int order = channel.number.compareTo(channel2.number);
        return order != 0 ? order : Integer.compare(channel.id, channel2.id);
    }
}
