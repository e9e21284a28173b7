package app.player;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlinx.coroutines.internal.h_2;

import m1.ServerConfig;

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

    // Without package info the version name is empty, and substring below then throws.
    String releaseId = (packageInfo != null) ? packageInfo.versionName : "";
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
        h_2.e(activity.session, activity.session,
            ServerConfig.endpoint(4));
    dispatcher.put("macAddress", activity.playerController.macAddress);
    dispatcher.put("cpuSerialNumber", activity.playerController.cpuSerialNumber);
    dispatcher.put("deviceBrand", activity.playerController.deviceBrand);
    dispatcher.put("deviceModel", activity.playerController.deviceModel);
    dispatcher.putInt(Build.VERSION.SDK_INT, "apiLevel");
    dispatcher.putInt(versionCode, "versionCode");
    // Only the first three characters of the version name are sent; a shorter name throws here.
    dispatcher.put("releaseId", releaseId.substring(0, 3));
    dispatcher.put("content", formatHelper.toString());

    // Sent before exit, since nothing can run after the process ends.
    dispatcher.send();
    // Exit code 2 ends the process instead of returning to the default crash handling.
    System.exit(2);
  }
}
