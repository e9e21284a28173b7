package app.task;

import java.util.concurrent.Executor;

/**
 * Executor that hands each task to the shared {@link TaskHub}.
 */
public final class MainExecutor implements Executor {

  @Override
  public void execute(Runnable runnable) {
    // Every task goes through the single shared hub, so all callers share one scheduler.
    TaskHub.getInstance().postToMainThread(runnable);
  }
}
