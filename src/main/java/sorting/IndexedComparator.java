/*
 * Orders channels by number, then by id when the numbers compare equal, which gives a total order
 * for sorting. kind is stored but not used.
 */
package sorting;

import java.util.Comparator;

import app.model.Channel;

public final class IndexedComparator implements Comparator<Channel> {

    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Channel first, Channel second) {
        int order = first.number.compareTo(second.number);
        return order != 0 ? order : Integer.compare(first.id, second.id);
    }
}
