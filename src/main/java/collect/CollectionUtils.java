/*
 * Copies a Kotlin Sequence into a List, draining the sequence's iterator once. It returns Kotlin's
 * shared EmptyList for no items and an immutable single-element list for one. Otherwise it returns
 * the filled ArrayList.
 */
package collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

public final class CollectionUtils extends AbstractCollector {
    static public final <T> List<T> toList(Sequence<? extends T> sequence) {
        ArrayList<T> destination = new ArrayList<>();

        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            destination.add(iterator.next());
        }
        // Only the result for two or more items can be modified, so callers must treat every
        // result as read-only.
        switch (destination.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return Collections.singletonList(destination.get(0));
            default:
                return destination;
        }
    }
}
