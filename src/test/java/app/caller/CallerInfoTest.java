/*
 * Checks CallerInfo equality: a pid of -1 is ignored, so a RemoteCallerInfo and a CallerInfo with
 * the same uid and package are equal and hash alike, while a different known pid or uid makes them
 * unequal.
 */
package app.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.media.session.MediaSessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {
    @Test
    public void pidCountsOnlyWhenBothSidesKnowIt() {
        CallerInfo known = new RemoteCallerInfo(new MediaSessionManager.RemoteUserInfo("a.b", 10, 1000));
        CallerInfo unknownPid = new CallerInfo(-1, 1000, "a.b");
        assertEquals(known, unknownPid);
        assertEquals(known.hashCode(), unknownPid.hashCode());
        assertNotEquals(known, new CallerInfo(11, 1000, "a.b"));
        assertNotEquals(unknownPid, new CallerInfo(-1, 1001, "a.b"));
    }
}
