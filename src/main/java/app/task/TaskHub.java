package app.task;

import android.support.v4.media.b_2;

/**
 * Lazily created singleton that passes tasks on to a {@link TaskScheduler}.
 */
public final class TaskHub extends b_2 {

  public static final MainExecutor EXECUTOR = new MainExecutor();

  public static volatile TaskHub instance;
  public final TaskScheduler scheduler = new TaskScheduler();

  /**
   * Returns a TaskHub singleton instance.
   */
  public static TaskHub getInstance() {
    // Double-checked locking: the volatile field makes a fully built instance visible to threads
    // that skip the lock.
    if (instance != null) {
      return instance;
    } else {
      synchronized (TaskHub.class) {
        // Checked again under the lock so two racing first callers still create only one hub.
        if (instance == null) {
          instance = new TaskHub();
        }
      }
      return instance;
    }
  }

  /**
   * Hands the given {@link Runnable} to the scheduler.
   */
  public void post(Runnable task) {
    scheduler.post(task);
  }

  /**
   * Returns the scheduler's busy state.
   */
  public boolean isBusy() {
    return scheduler.isBusy();
  }
}
