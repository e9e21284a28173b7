package app.content;

import java.util.Comparator;

import app.model.Channel;

/**
 * Comparator whose ordering is chosen by kind; every kind compares channels, so any other
 * element type throws ClassCastException on the first compare.
 */
public final class SortingComparator implements Comparator {

    public final int kind;

    @Override
    public final int compare(Object object, Object object2) {
        int result = 1;
        switch (this.kind) {
            case 1: {
                // Arguments are read swapped to give descending lastWatched, most recently watched
                // first.
                long lastWatched = ((Channel)object2).lastWatched;
                long lastWatched2 = ((Channel)object).lastWatched;
                int comparison = lastWatched < lastWatched2 ? -1 : (lastWatched == lastWatched2 ? 0 : result);
                return comparison;
            }
            default: {
                return ((Channel)object).number.compareTo(((Channel)object2).number);
            }
        }
    }

    public SortingComparator(int kind) {
        this.kind = kind;
    }
}
