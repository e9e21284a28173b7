/*
 * Turns a JSON server reply into calls on the host activity, with the behaviour chosen by the mode
 * fixed at construction. Mode 0 either completes authentication or builds a device list for
 * display, and reports every other outcome as a records failure. Any other mode, on success only,
 * resets the shared Authenticator to its initial state and wakes a thread waiting on its
 * authThread monitor.
 */
package app.auth;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DeviceRecord;
import app.net.ResponseCallback;
import app.player.PlayerHostActivity;

public final class RecordsResultHandler implements ResponseCallback {
	public final Authenticator session;
	public final int mode;

	public RecordsResultHandler(Authenticator session_, int mode) {
		this.mode = mode;
		session = session_;
	}

	@Override
	public final void onResponse(JSONObject response) {
		switch (mode) {
		case 0:
			final Authenticator session_ = session;
			final PlayerHostActivity app = session_.app;
			if (response != null) {
				try {
					if ("success".equals(response.getString("status"))) {
						// Only code 200 and code 500 count; any other code, like a missing field,
						// ends in onRecordsFailure.
						int code = response.getInt("code");
						if (code == 200) {
							app.onSuccess();
							// The activity hears of success before the auth data is applied.
							session_.applyAuthResponse(response.getJSONObject("data"));
						} else if (code == 500) {
							// A 500 reply carries the account's device records rather than an auth
							// payload.
							final ArrayList<DeviceRecord> records = new ArrayList<>();
							final JSONArray list = response.getJSONArray("records");
							for (int i = 0; i < list.length(); ++i) {
								final JSONObject record = list.getJSONObject(i);
								final String id = record.getString("id");
								final String brand = record.getString("brand");
								final String model = record.getString("model");
								final String macAddress = record.getString("macAddress");
								// The insertion field is read as milliseconds since the epoch, so
								// 0 gives the epoch itself.
								final Date insertion = new Date(record.getLong("insertion"));
								final boolean hasHardwareAuth = record.getBoolean("hasHardwareAuthentication");
								records.add(new DeviceRecord(id, brand, model, macAddress, insertion, hasHardwareAuth));
							}
							app.showDeviceList(records);
						} else {
							app.onRecordsFailure();
						}
					} else {
						app.onRecordsFailure();
					}
				} catch (final JSONException e) {
					app.onRecordsFailure();
				}
			} else {
				app.onRecordsFailure();
			}
			break;
		default:
			final Authenticator authenticator = session;
			if (response != null) {
				try {
					if ("success".equals(response.getString("status"))) {
						authenticator.app.onSuccess();
						// notify needs the authThread monitor held, and setting the state inside
						// the same lock keeps the waiter from seeing the old state.
						synchronized (authenticator.authThread) {
							authenticator.setState(Authenticator.AuthState.INITIAL);
							authenticator.authThread.notify();
						}
					}
				} catch (final JSONException e) {}
			}
			break;
		}
	}
}
