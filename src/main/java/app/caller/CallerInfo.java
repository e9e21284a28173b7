/*
 * Identifies a calling app by package name, process id and user id, for equality checks and
 * hashing.
 */
package app.caller;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public class CallerInfo {
	public final String packageName;
	public final int pid;
	public final int uid;

	public CallerInfo(int pid, int uid, String packageName) {
		this.packageName = packageName;
		this.pid = pid;
		this.uid = uid;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof CallerInfo)) {
			return false;
		}

		final CallerInfo other = (CallerInfo) obj;

		// A negative pid on either side means the pid is not compared.
		if (pid < 0 || other.pid < 0) {
			return TextUtils.equals(packageName, other.packageName) && uid == other.uid;
		}

		return TextUtils.equals(packageName, other.packageName) && pid == other.pid && uid == other.uid;
	}

	@Override
	public final int hashCode() {
		// Leaving pid out keeps the hash consistent with equals: (pid -1, uid 1000, "a") equals
		// (pid 42, uid 1000, "a"), and both hash from ("a", 1000).
		return ObjectsCompat.hash(packageName, uid);
	}
}
