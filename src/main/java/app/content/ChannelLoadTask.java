/*
 * Runs one of two jobs, chosen by action. Action 0 refreshes the channel catalogue while holding
 * the loader's refreshLock. It loads stored channels if none are loaded yet and fetches the server
 * list when the given hash calls for it. ChannelParser then fills fresh collections inside a
 * database transaction, and they are swapped into the loader. At startup the authenticator is
 * activated; otherwise the channel listeners get snapshots, and UpdateRecommendationsService
 * starts after any change. Action 1 updates the greeting and the player menu's account buttons and
 * focus links, and touches views, so it belongs on the UI thread.
 */
package app.content;

import android.content.Intent;
import android.view.View;

import app.player.PlayerHostActivity;
import app.player2.PlayerFragment;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.MainActivity;
import br.tv.ole.oletv.services.UpdateRecommendationsService;

import config.StringTable;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sorting.IndexedComparator;

public final class ChannelLoadTask implements Runnable {
    /**
     * Cast to ChannelLoader when action is 0 and to MainActivity otherwise; each constructor
     * stores the matching type.
     */
    public final Object target;
    /**
     * Startup flag for the channel refresh, logged-in flag for the account update.
     */
    public final boolean flag;
    /**
     * Expected catalogue hash for the refresh, where null skips the server fetch, or the account
     * name shown in the greeting.
     */
    public final String value;
    // 0 reloads the channel list, 1 updates the account views
    public final int action;

    @Override
    public final void run() {
        // Used as a boolean: 1 once channels were loaded or replaced in this run, which gates both
        // listener notification and the recommendations service.
        int changed;
        switch (this.action) {
            case 0:
                ChannelLoader channelLoader = (ChannelLoader) this.target;
                String hash = this.value;
                boolean startup = this.flag;
                try {
                    // Serialises refreshes until the end of this branch; if the wait is
                    // interrupted the refresh carries on anyway.
                    channelLoader.refreshLock.acquire();
                } catch (InterruptedException e) {
                }
                // On the first run local channels are loaded before any server check, and that
                // alone counts as a change.
                if (!channelLoader.loaded) {
                    channelLoader.loadChannels(startup);
                    changed = 1;
                } else {
                    changed = 0;
                }
                // Fetches only for a non-null hash, and then unless channels exist and the hash
                // equals the stored channelsHash. Example: stored "h1", hash "h1", channels loaded
                // gives no request; the same hashes with no channels, or hash "h2", give a
                // request.
                if (hash != null && !(channelLoader.channelsById.size() != 0 && hash.equals(channelLoader.pref.getString("ChannelLoader", "channelsHash", null)))) {
                    PlayerHostActivity appContext = channelLoader.context;
                    // A null response, a non-success status or any JSON error leaves the loaded
                    // channels untouched.
                    JSONObject response = appContext.session.new Request(StringTable.get(26)).execute();
                    if (response != null) {
                        try {
                            if ("success".equals(response.getString("status"))) {
                                // The server's hash must match the one this task was given; on a
                                // mismatch the response is dropped with no changes.
                                if (hash.equals(response.getJSONObject("data").getString("hash"))) {
                                    // The stored hash is cleared before parsing, and ChannelParser
                                    // writes it back only at its very end. A failed parse
                                    // therefore leaves no hash, and the next refresh with the same
                                    // hash fetches again.
                                    channelLoader.pref.putString("ChannelLoader", "channelsHash", null);
                                    // Fresh containers are filled by the parser while the loader's
                                    // current maps stay in place; the parser reads those old maps
                                    // to reuse channels and diff genres.
                                    TreeMap genreNames = new TreeMap();
                                    TreeMap byId = new TreeMap();
                                    TreeMap byName = new TreeMap();
                                    TreeMap special = new TreeMap();
                                    ArrayList highlighted = new ArrayList();
                                    TreeMap categories = new TreeMap();
                                    TreeSet sorted = new TreeSet<>(new IndexedComparator(2));
                                    TreeMap byGenre = new TreeMap();
                                    JSONArray records = response.getJSONArray("records");
                                    channelLoader.context.databaseHelper.runInTransaction(new ChannelParser(channelLoader, records, startup, highlighted, genreNames, byId, special, byName, sorted, byGenre, categories, hash));
                                    // The loader's maps are replaced only after the parse returns. A
                                    // bad record throws IllegalStateException and leaves them as they were.
                                    channelLoader.categories = categories;
                                    channelLoader.channelsById = byId;
                                    channelLoader.regularChannels = byName;
                                    channelLoader.specialChannels = special;
                                    channelLoader.catchUpChannels = highlighted;
                                    channelLoader.favoriteChannels = sorted;
                                    changed = 1;
                                }
                            }
                        } catch (JSONException | IllegalStateException e) {
                        }
                    }
                }
                // At startup the authenticator is activated and listeners are not notified, even
                // when channels changed.
                if (startup) {
                    channelLoader.context.authenticator.activate();
                } else if (changed != 0) {
                    // Snapshots are built once and shared by every listener; holding the listeners
                    // lock keeps the set fixed during the loop.
                    synchronized (channelLoader.listeners) {
                        if (channelLoader.listeners.size() > 0) {
                            ArrayList channelList = new ArrayList(channelLoader.regularChannels.values());
                            ArrayList specialList = new ArrayList(channelLoader.specialChannels.values());
                            ArrayList categoryList = new ArrayList(channelLoader.categories.values());
                            ArrayList recentList = new ArrayList(channelLoader.recentChannels);
                            for (ChannelLoader.ChannelListener listener : channelLoader.listeners) {
                                listener.onChannelsLoaded(channelList, specialList, categoryList);
                                listener.onRecentChanged(recentList);
                            }
                        }
                    }
                }
                // Recommendations are rebuilt after any change, including the first local load at
                // startup.
                if (changed != 0) {
                    channelLoader.context.startService(new Intent(channelLoader.context, UpdateRecommendationsService.class));
                }
                // Returns the refreshLock permit so a waiting refresh can proceed.
                channelLoader.refreshLock.release();
                return;
            default:
                // The cast requires playerFragment to be a PlayerFragment or null; it is null once the
                // fragment's view is destroyed, so a task posted late does not reach a detached fragment.
                MainActivity mainActivity = (MainActivity) this.target;
                // True for a logged-in user; value then holds the name used in the greeting.
                boolean loggedIn = this.flag;
                if (mainActivity.accountNameText != null) {
                    if (loggedIn) {
                        // Produces "<hello>, <value>"; for example "Hello, user" if the hello
                        // string is "Hello" and value is "user".
                        mainActivity.accountNameText.setText(String.format("%s, %s", mainActivity.getString(R.string.hello), this.value));
                    } else {
                        // Logged out: the welcome string is formatted with the app name instead of
                        // a user name.
                        mainActivity.accountNameText.setText(mainActivity.getString(R.string.welcome, mainActivity.getString(R.string.app_name)));
                    }
                }
                PlayerFragment playerFragment = (PlayerFragment) mainActivity.playerFragment;
                if (playerFragment != null) {
                    // Logged in: the message count is refreshed. When the menu exists, Messages,
                    // My Devices and My Account are shown. Focus is routed through them: Parental
                    // Control down leads to Messages, and Cancel and Audio up lead to My Account.
                    if (loggedIn) {
                        playerFragment.updateMessageCount();
                        if (playerFragment.menuPane != null) {
                            playerFragment.menuPane.findViewById(R.id.menuButtonMessages).setVisibility(View.VISIBLE);
                            playerFragment.menuPane.findViewById(R.id.menuButtonMyDevices).setVisibility(View.VISIBLE);
                            playerFragment.menuPane.findViewById(R.id.menuButtonMyAccount).setVisibility(View.VISIBLE);
                            playerFragment.menuPane.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonMessages);
                            playerFragment.menuPane.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonMyAccount);
                            playerFragment.menuPane.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonMyAccount);
                        }
                    } else {
                        // buttonsPane is used without a null check here, so it must exist whenever
                        // playerFragment is set.
                        playerFragment.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(View.GONE);
                        if (playerFragment.menuPane != null) {
                            // If a button about to be hidden is selected, Audio is clicked first
                            // so the selection does not stay on a hidden button.
                            if (playerFragment.menuPane.findViewById(R.id.menuButtonMessages).isSelected() || playerFragment.menuPane.findViewById(R.id.menuButtonMyDevices).isSelected() || playerFragment.menuPane.findViewById(R.id.menuButtonMyAccount).isSelected()) {
                                playerFragment.menuPane.findViewById(R.id.menuButtonAudio).performClick();
                            }
                            playerFragment.menuPane.findViewById(R.id.menuButtonMessages).setVisibility(View.GONE);
                            playerFragment.menuPane.findViewById(R.id.menuButtonMyDevices).setVisibility(View.GONE);
                            playerFragment.menuPane.findViewById(R.id.menuButtonMyAccount).setVisibility(View.GONE);
                            // Focus links skip the hidden buttons: Parental Control down goes to
                            // Cancel, and Cancel and Audio up go to Parental Control.
                            playerFragment.menuPane.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonCancel);
                            playerFragment.menuPane.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonParentalControl);
                            playerFragment.menuPane.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonParentalControl);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Account update: flag is the logged-in state and value the account name; the argument order
     * is the reverse of the channel constructor.
     */
    public ChannelLoadTask(MainActivity target, boolean flag, String value) {
        this.action = 1;
        this.target = target;
        this.flag = flag;
        this.value = value;
    }

    /**
     * Channel refresh: value is the expected catalogue hash and flag the startup state.
     */
    public ChannelLoadTask(ChannelLoader target, String value, boolean flag) {
        this.action = 0;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }
}
