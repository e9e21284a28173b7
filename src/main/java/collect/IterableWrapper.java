/*
 * Presents an existing Iterator as a Kotlin Sequence. iterator() returns the same iterator on
 * every call, so the sequence can be walked only once.
 */
package collect;

import java.util.Iterator;

public final class IterableWrapper implements kotlin.sequences.Sequence<Object> {
    public final Iterator source;

    @Override
    public final Iterator<Object> iterator() {
        return source;
    }

    public IterableWrapper(Iterator source) {
        this.source = source;
    }
}
