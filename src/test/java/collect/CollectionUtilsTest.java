/*
 * Checks that CollectionUtils.toList copies an IterableWrapper over an iterator into a list in
 * order, and gives an empty list for an empty iterator.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class CollectionUtilsTest {
    @Test
    public void copiesSequenceIntoList() {
        assertEquals(Arrays.asList("a", "b", "c"), CollectionUtils.toList(new IterableWrapper(Arrays.asList("a", "b", "c").iterator())));
        assertTrue(CollectionUtils.toList(new IterableWrapper(Collections.emptyIterator())).isEmpty());
    }
}
