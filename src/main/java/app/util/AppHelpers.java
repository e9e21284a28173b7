/*
 * Static helpers that create an ApiClient request as an inner instance bound to the given client,
 * attach one of two menu click listener types to a view, convert between video quality codes and
 * preference names, and store an identity string in StringTable's shared reference.
 */
package app.util;

import android.view.View;

import app.auth.ApiClient;
import app.player2.MenuClickListener;
import app.player2.MenuClickListener2;
import app.player2.PlayerFragment;

import config.StringTable;

public final class AppHelpers {

    public static ApiClient.Request newRequest(ApiClient outer, ApiClient client, String path) {
        return client.new Request(path);
    }

    public static void setMenuClickListener(PlayerFragment fragment, int kind, View view) {
        view.setOnClickListener(new MenuClickListener(fragment, kind));
    }

    public static void setMenuClickListener2(PlayerFragment fragment, int kind, View view) {
        view.setOnClickListener(new MenuClickListener2(fragment, kind));
    }

    /**
     * Codes 2 and 3 map to MAXIMUM and MINIMUM, and any other code, including 0 or 1, maps to
     * AUTOMATIC; videoQuality is the inverse, so an unknown or null name gives 1.
     */
    public static String videoPreferenceName(int quality) {
        return quality == 2 ? "MAXIMUM" : quality == 3 ? "MINIMUM" : "AUTOMATIC";
    }

    public static int videoQuality(String name) {
        return "MAXIMUM".equals(name) ? 2 : "MINIMUM".equals(name) ? 3 : 1;
    }

    public static void setIdentity(String identity) {
        StringTable.current.set(identity);
    }
}
