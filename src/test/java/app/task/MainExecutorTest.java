/*
 * Checks that TaskHub.EXECUTOR, called from a worker thread, runs its task on the main looper's
 * thread, and only once that looper processes its queue.
 */
package app.task;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainExecutorTest {
    @Test
    public void runsTasksOnTheMainThread() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        Thread worker = new Thread(() -> TaskHub.EXECUTOR.execute(() -> ranOn.set(Thread.currentThread())));
        worker.start();
        worker.join();
        // The worker has finished, yet the task has not run; it stays queued on the main looper
        // until idle() runs it.
        assertNull(ranOn.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
