/*
 * Installed as the default uncaught-exception handler, it gathers the app's version data and a
 * stack trace covering the full cause chain. It sends them, with device identifiers from the
 * activity's authenticator, in one API request. It waits for that request to finish on a separate
 * thread and then ends the process with status 2.
 */
package app.player;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.util.AppHelpers;

import config.StringTable;

import app.auth.ApiClient;

/**
 * Sends device details and the stack trace of an uncaught exception
 * through the API client, then exits the process.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  public final PlayerHostActivity activity;

  public CrashReporter(PlayerHostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    PlayerHostActivity activity = this.activity;

    // If the package lookup fails, packageInfo stays null and the report falls back to an empty
    // release id and version code 0.
    PackageInfo packageInfo = null;
    try {
      packageInfo =
          activity.getPackageManager().getPackageInfo(
              activity.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {}

    String releaseId = (packageInfo != null && packageInfo.versionName != null) ? packageInfo.versionName : "";
    int versionCode = (packageInfo != null) ? packageInfo.versionCode : 0;

    StringBuilder trace = new StringBuilder();
    Throwable current = throwable;
    // Walks the cause chain. For A caused by B, the text is A's class and message, then A's
    // frames, then "Caused by: " followed by the same for B.
    while (current != null) {
      trace
          .append(current.getClass().getCanonicalName()).append(": ")
          .append(current.getMessage()).append('\n');
      for (StackTraceElement stackTraceElement : current.getStackTrace()) {
        trace.append(stackTraceElement.toString()).append('\n');
      }
      current = current.getCause();
      if (current != null) {
        trace.append("Caused by: ");
      }
    }

    final ApiClient.Request request =
        AppHelpers.newRequest(activity.session, activity.session,
            StringTable.get(4));
    request.putString("macAddress", activity.authenticator.macAddress);
    request.putString("cpuSerialNumber", activity.authenticator.cpuSerialNumber);
    request.putString("deviceBrand", activity.authenticator.deviceBrand);
    request.putString("deviceModel", activity.authenticator.deviceModel);
    request.putInt(Build.VERSION.SDK_INT, "apiLevel");
    request.putInt(versionCode, "versionCode");
    // Only the first three characters of the version name are sent.
    request.putString("releaseId", releaseId.substring(0, Math.min(3, releaseId.length())));
    request.putString("content", trace.toString());

    final Thread sender = new Thread(request::execute);
    sender.start();
    try {
      // join blocks until the request finishes, so System.exit does not end the process before the
      // report is sent; an interrupt skips the wait.
      sender.join();
    } catch (InterruptedException e) {}
    System.exit(2);
  }
}
