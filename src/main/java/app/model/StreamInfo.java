/*
 * Describes a stream to play: its host item, URL with parsed Uri, user agent, token and start
 * position.
 */
package app.model;

import android.net.Uri;

public class StreamInfo {

    public enum StreamType { HLS, DASH, PROGRESSIVE }

    public PlayerHost item;
    public String url;
    public Uri uri;
    public String userAgent;
    public String token;
    public long position;

    public StreamInfo(PlayerHost item, String url, String userAgent, String token, long position) {
        this.item = item;
        this.url = url;
        this.uri = Uri.parse(url);
        this.userAgent = userAgent;
        this.token = token;
        this.position = position;
    }

    public StreamType streamType() {
        // Only the path is tested, ignoring case, so a URL ending in /index.M3U8?x=1 is HLS;
        // anything not .m3u8 or .mpd counts as progressive.
        String path = uri.getPath() != null ? uri.getPath().toLowerCase() : "";
        if (path.endsWith(".m3u8")) {
            return StreamType.HLS;
        }
        if (path.endsWith(".mpd")) {
            return StreamType.DASH;
        }
        return StreamType.PROGRESSIVE;
    }

    public String describe() {
        return streamType() + " " + url + " at " + position;
    }
}
