/*
 * Builds JSON POST calls to the backend. A Request collects parameters into a JSONObject, and
 * execute() sends them with the stored device id and token as headers, then parses the reply as
 * JSON. send() runs execute() on a worker thread and hands the result to a ResponseCallback on the
 * main thread. The settings store is read on every call, so a token saved later is used by the
 * next request. Any failure yields null instead of an exception.
 */
package app.auth;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ResponseCallback;
import app.player.PlayerHostActivity;

import config.StringTable;

public final class ApiClient {

    public final PlayerHostActivity app;
    /**
     * Bound to the main looper, so callbacks posted by send() run on the UI thread whatever thread
     * made the request.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ApiClient(PlayerHostActivity app) {
        this.app = app;
    }

    public final class Request {
        public final String path;
        public final JSONObject params = new JSONObject();
        /**
         * Set only when the connection or stream throws IOException; a null result with aborted
         * still false means the body was not valid JSON.
         */
        public boolean aborted;
        public int statusCode;

        public Request(String path) {
            this.path = path;
        }

        public void putString(String name, String value) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
            }
        }

        /**
         * Unlike putString, the value comes before the name; a null name makes put throw, and the
         * parameter is then dropped without notice.
         */
        public void putInt(int value, String name) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
            }
        }

        public void putLong(long value, String name) {
            try {
                params.put(name, value);
            } catch (JSONException e) {
            }
        }

        public JSONObject execute() {
            // On the main thread the same method runs on a new thread while this one blocks in
            // task.get(); an exception from the wait becomes null.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                FutureTask<JSONObject> task = new FutureTask<>(this::execute);
                new Thread(task).start();
                try {
                    return task.get();
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(StringTable.baseUrl() + path).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Header names come from StringTable entries 1 to 3; the device id and token
                // headers are added only when the settings hold a value.
                connection.setRequestProperty(StringTable.get(1), StringTable.defaultHeader());
                String deviceId = app.settingsStore.getString("Authentication", "deviceId", null);
                if (deviceId != null) {
                    connection.setRequestProperty(StringTable.get(2), deviceId);
                }
                String token = app.settingsStore.getString("Authentication", "token", null);
                if (token != null) {
                    connection.setRequestProperty(StringTable.get(3), token);
                }
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
                statusCode = connection.getResponseCode();
                // For an error status HttpURLConnection.getInputStream throws, so such replies
                // reach the IOException branch with statusCode already set.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
                return new JSONObject(body.toString("UTF-8"));
            } catch (IOException e) {
                aborted = true;
            } catch (JSONException e) {
            }
            return null;
        }

        public void send(final ResponseCallback callback) {
            // execute() runs off the main thread here and takes the direct path; the callback gets
            // null on any failure.
            new Thread(() -> {
                final JSONObject response = execute();
                handler.post(() -> callback.onResponse(response));
            }).start();
        }
    }
}
