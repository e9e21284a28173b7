package app.task;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

/**
 * Lazily created singleton that passes tasks on to a {@link DefaultTaskExecutor}.
 */
public final class TaskHub extends TaskExecutor {

  public static final MainExecutor EXECUTOR = new MainExecutor();

  public static volatile TaskHub instance;
  public final DefaultTaskExecutor scheduler = new DefaultTaskExecutor();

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
  public void postToMainThread(Runnable task) {
    scheduler.postToMainThread(task);
  }

  public void executeOnDiskIO(Runnable task) {
    scheduler.executeOnDiskIO(task);
  }

  /**
   * Returns whether the caller runs on the main thread.
   */
  public boolean isMainThread() {
    return scheduler.isMainThread();
  }
}
