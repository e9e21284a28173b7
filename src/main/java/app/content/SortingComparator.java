package app.content;

import app.format.FormatEntry;

import collect.CompareChain;

import engine.Prioritized;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.Channel;

import selection.TrackPicker;

import sorting.IndexedComparator;

import stats.SampleWindow;

import tracks.TrackTable;

/**
 * Comparator whose ordering is chosen by kind; each kind expects its own element type, so a
 * mismatched kind throws ClassCastException on the first compare.
 */
public final class SortingComparator implements Comparator {

    public final int kind;

    @Override
    public final int compare(Object object, Object object2) {
        int result = 1;
        switch (this.kind) {
            // Any kind not listed below, including negative ones, compares samples by value, with
            // Float.compare handling NaN consistently.
            default: {
                return Float.compare(((SampleWindow.Sample)object).value, ((SampleWindow.Sample)object2).value);
            }
            case 11: {
                return TrackPicker.ScoredInfo.compareByQuality((TrackPicker.ScoredInfo)object, (TrackPicker.ScoredInfo)object2);
            }
            case 10: {
                return TrackPicker.ScoredInfo.compareByQuality((TrackPicker.ScoredInfo)object, (TrackPicker.ScoredInfo)object2);
            }
            case 9: {
                return TrackPicker.ScoredInfo.compareByPreference((TrackPicker.ScoredInfo)object, (TrackPicker.ScoredInfo)object2);
            }
            case 8: {
                return ((TrackPicker.RankedInfo)Collections.max((List)object)).compareTo((TrackPicker.RankedInfo)Collections.max((List)object2));
            }
            // Compares two lists by their best entries: first by quality of the preference
            // maximum, then by list size, then by the quality maximum. Empty lists throw
            // NoSuchElementException from Collections.max.
            case 7: {
                TrackPicker.ScoredInfo maxFirst = (TrackPicker.ScoredInfo)Collections.max((List)object, new IndexedComparator(9));
                TrackPicker.ScoredInfo maxSecond = (TrackPicker.ScoredInfo)Collections.max((List)object2, new SortingComparator(9));
                return CompareChain.start(new IndexedComparator(10).compare(maxFirst, maxSecond)).compare(((List)object).size(), ((List)object2).size()).compareWith((TrackPicker.ScoredInfo)Collections.max((List)object, new SortingComparator(10)), (TrackPicker.ScoredInfo)Collections.max((List)object2, new IndexedComparator(11)), new SortingComparator(11)).result();
            }
            case 6: {
                // Only the first element of each list is compared, so both lists must be
                // non-empty.
                return ((TrackPicker.PrimaryInfo)((List)object).get(0)).compareTo((TrackPicker.PrimaryInfo)((List)object2).get(0));
            }
            case 5: {
                // Treats every pair as equal; a TreeSet built with this kind would keep a single
                // element.
                return 0;
            }
            case 4: {
                // Descending priority. Subtraction can overflow when priorities have opposite
                // signs and large magnitudes.
                return ((Prioritized)object2).priority - ((Prioritized)object).priority;
            }
            case 3: {
                int order;
                int rank = ((TrackTable.Row)object).item.rank;
                int rank2 = ((TrackTable.Row)object2).item.rank;
                if (rank == rank2) {
                    order = 0;
                } else {
                    order = 1;
                    if (rank < rank2) {
                        order = -1;
                    }
                }
                return order;
            }
            case 2: {
                FormatEntry entry = (FormatEntry)object;
                FormatEntry entry2 = (FormatEntry)object2;
                int order = entry.order;
                int order2 = entry2.order;
                // Ascending order, ties broken by key, so two entries are equal only when order
                // and key both match.
                int comparison = order == order2 ? 0 : (order < order2 ? -1 : result);
                if (comparison == 0) {
                    return entry.key.compareTo(entry2.key);
                }
                return comparison;
            }
            case 1: {
                // Arguments are read swapped to give descending lastWatched, most recently watched
                // first.
                long lastWatched = ((Channel)object2).lastWatched;
                long lastWatched2 = ((Channel)object).lastWatched;
                int comparison = lastWatched < lastWatched2 ? -1 : (lastWatched == lastWatched2 ? 0 : result);
                return comparison;
            }
            case 0: {
                return ((Channel)object).code.compareTo(((Channel)object2).code);
            }
            case 12: 
        }
        // Kind 12 falls through to here: descending by b, then ascending by c, then by d.
        com.google.android.exoplayer2.ui.d.b_2 option = (com.google.android.exoplayer2.ui.d.b_2)object;
        com.google.android.exoplayer2.ui.d.b_2 option2 = (com.google.android.exoplayer2.ui.d.b_2)object2;
        int order = option2.b;
        int order2 = option.b;
        result = order == order2 ? 0 : (order < order2 ? -1 : 1);
        if (result == 0 && (result = option.c.compareTo(option2.c)) == 0) {
            return option.d.compareTo(option2.d);
        }
        return result;
    }

    public SortingComparator(int kind) {
        this.kind = kind;
    }
}
