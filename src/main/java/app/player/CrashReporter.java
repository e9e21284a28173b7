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
  public void uncaughtException(Thread thread, Throwable inbound) {
    PlayerHostActivity activity = this.activity;

    PackageInfo packageInfo = null;
    try {
      // Flag 0 asks for basic package details only.
      packageInfo =
          activity.getPackageManager().getPackageInfo(
              activity.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {}

    String releaseId = (packageInfo != null && packageInfo.versionName != null) ? packageInfo.versionName : "";
    int versionCode = (packageInfo != null) ? packageInfo.versionCode : 0;

    StringBuilder formatHelper = new StringBuilder();
    Throwable ptr = inbound;
    // Walks the cause chain, writing each throwable's class, message and frames.
    while (ptr != null) {
      formatHelper
          .append(ptr.getClass().getCanonicalName()).append(": ")
          .append(ptr.getMessage()).append('\n');
      for (StackTraceElement stackTraceElement : ptr.getStackTrace()) {
        formatHelper.append(stackTraceElement.toString()).append('\n');
      }
      ptr = ptr.getCause();
      if (ptr != null) {
        formatHelper.append("Caused by: ");
      }
    }

    final ApiClient.Request dispatcher =
        AppHelpers.newRequest(activity.session, activity.session,
            StringTable.get(4));
    dispatcher.putString("macAddress", activity.playerController.macAddress);
    dispatcher.putString("cpuSerialNumber", activity.playerController.cpuSerialNumber);
    dispatcher.putString("deviceBrand", activity.playerController.deviceBrand);
    dispatcher.putString("deviceModel", activity.playerController.deviceModel);
    dispatcher.putInt(Build.VERSION.SDK_INT, "apiLevel");
    dispatcher.putInt(versionCode, "versionCode");
    // Only the first three characters of the version name are sent.
    dispatcher.putString("releaseId", releaseId.substring(0, Math.min(3, releaseId.length())));
    dispatcher.putString("content", formatHelper.toString());

    // Sent before exit, since nothing can run after the process ends.
    final Thread sender = new Thread(dispatcher::execute);
    sender.start();
    try {
      sender.join();
    } catch (InterruptedException e) {}
    // Exit code 2 ends the process instead of returning to the default crash handling.
    System.exit(2);
  }
}
