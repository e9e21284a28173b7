/*
 * Handles a JSON reply according to the mode fixed at construction. Mode 0 treats it as an
 * authentication result. Any other mode treats it as a password change result and hands a code to
 * the host activity.
 */
package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ResponseCallback;
import app.player.PlayerHostActivity;

public final class SimpleResultHandler implements ResponseCallback {
	public final Authenticator session;
	public final int mode;

	public SimpleResultHandler(Authenticator session_, int mode) {
		this.mode = mode;
		session = session_;
	}

	@Override
	public final void onResponse(JSONObject response) {
		switch (mode) {
		case 0: {
			final Authenticator session_ = session;
			final PlayerHostActivity app = session_.app;
			if (response != null) {
				try {
					if ("success".equals(response.getString("status"))) {
						app.onSuccess();
						// The data object is read only after onSuccess, so a missing one throws
						// and also triggers onFailure.
						session_.applyAuthResponse(response.getJSONObject("data"));
					} else {
						app.onFailure();
					}
				} catch (final JSONException e) {
					app.onFailure();
				}
			} else {
				app.onFailure();
			}
			break;
		}
		default:
			final Authenticator session_ = session;
			final PlayerHostActivity app = session_.app;
			if (response != null) {
				try {
					if ("success".equals(response.getString("status"))) {
						app.showPasswordChangeResult(response.getInt("code"));
					} else {
						// Zero stands for every failure: a non-success status, a parse error or a
						// null reply.
						app.showPasswordChangeResult(0);
					}
				} catch (final JSONException e) {
					app.showPasswordChangeResult(0);
				}
			} else {
				app.showPasswordChangeResult(0);
			}
			break;
		}
	}
}
