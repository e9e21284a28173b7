/*
 * Fetches the privacy-policy page on a background thread and hands its text to the activity's UI
 * thread. The request goes to the base URL plus "privacy_policy". Only an HTTP 200 body is read;
 * it is decoded as UTF-8 and posted to the UI thread as a KeyedTask with key 17. Any other status,
 * or an IOException from connecting or reading, ends the task silently and posts nothing.
 */
package home;

import app.dispatch.KeyedTask;

import br.tv.ole.oletv.MainActivity;

import config.StringTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PrivacyPolicyTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public PrivacyPolicyTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StringTable.baseUrl() + "privacy_policy").openConnection();
            connection.setRequestProperty(StringTable.get(1), StringTable.defaultHeader());
            // Connecting may take up to 5 s and each read up to 10 s. A timeout raises a
            // SocketTimeoutException, which is an IOException, so the empty catch swallows it.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream html = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies the body in 8 KB chunks until read returns -1. The whole body is buffered
                // before decoding, so a UTF-8 character split across two chunks still decodes
                // intact.
                while ((read = inputStream.read(buffer)) != -1) {
                    html.write(buffer, 0, read);
                }
                inputStream.close();
                activity.runOnUiThread(new KeyedTask(activity, 17, html.toString("UTF-8")));
            }
        } catch (IOException e) {
        }
    }
}
