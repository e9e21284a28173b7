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
        switch (this.kind) {
            case 1: {
                // Arguments are read swapped to give descending lastWatched, most recently watched
                // first.
                long lastWatched = ((Channel)object2).lastWatched;
                long otherLastWatched = ((Channel)object).lastWatched;
                return lastWatched < otherLastWatched ? -1 : (lastWatched == otherLastWatched ? 0 : 1);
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
