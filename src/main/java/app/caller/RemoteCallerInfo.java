/*
 * Builds caller identities for media session callers, either from raw ids or from a platform
 * RemoteUserInfo.
 */
package app.caller;

import android.media.session.MediaSessionManager;

public final class RemoteCallerInfo extends CallerInfo {
	public RemoteCallerInfo(int pid, int uid, String packageName) {
		super(pid, uid, packageName);
		// The created instance is not kept.
		new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
	}

	/**
	 * Copies the pid, uid and package name out of the platform object.
	 */
	public RemoteCallerInfo(MediaSessionManager.RemoteUserInfo remoteUserInfo) {
		super(remoteUserInfo.getPid(), remoteUserInfo.getUid(), remoteUserInfo.getPackageName());
	}
}
