/*
 * Downloads a file from the backend path in StringTable entry 7, sending the default, device id
 * and token headers, and on status 200 streams the body into the given file. Only after the whole
 * body is written does it store the hash under Authentication/partnerBackgroundHash and tell the
 * app the background changed. An IOException anywhere leaves the stored hash as it was, and any
 * other status does nothing.
 */
package app.auth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.StringTable;

public final class PartnerBackgroundTask implements Runnable {

    public final Authenticator authenticator;
    public final String hash;
    public final File file;

    public PartnerBackgroundTask(Authenticator authenticator, String hash, File file) {
        this.authenticator = authenticator;
        this.hash = hash;
        this.file = file;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StringTable.baseUrl() + StringTable.get(7)).openConnection();
            connection.setRequestProperty(StringTable.get(1), StringTable.defaultHeader());
            connection.setRequestProperty(StringTable.get(2), authenticator.getDeviceId());
            connection.setRequestProperty(StringTable.get(3), authenticator.getToken());
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // No request method is set, so HttpURLConnection uses GET.
            if (connection.getResponseCode() == 200) {
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                authenticator.prefs.putString("Authentication", "partnerBackgroundHash", hash);
                authenticator.app.onPartnerBackgroundChanged();
            }
        } catch (IOException e) {
        }
    }
}
