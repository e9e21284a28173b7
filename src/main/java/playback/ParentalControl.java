/*
 * Decides whether a channel or program may be shown under the parental settings in the settings
 * store. The two settings are read lazily, once, by whichever getter is called first. Later store
 * changes aren't seen while loaded stays true. isAllowed first checks the unlock for lastChannel,
 * then the adult-channel block, then compares the program's numeric rating with the age limit.
 * Nothing in this class reads failureCount or lastFailureTime.
 */
package playback;

import app.content.SettingsStore;
import app.model.Channel;
import app.model.Program;
import app.player.PlayerHostActivity;

public final class ParentalControl {
    public final PlayerHostActivity app;
    public final SettingsStore store;
    public Channel lastChannel;
    public boolean unlocked;
    public long failureCount;
    public long lastFailureTime;
    public boolean loaded;
    private int maxUnblocked;
    private boolean adultBlocked;

    public ParentalControl(PlayerHostActivity app) {
        this.app = app;
        this.store = app.settingsStore;
    }

    private void load() {
        if (!loaded) {
            // When nothing is stored, the limit defaults to 18 and adult channels are blocked. A
            // stored non-numeric limit makes parseInt throw. loaded then stays false, so the next
            // call tries again.
            maxUnblocked = Integer.parseInt(store.getString("ParentalControl", "maxUnblocked", "18"));
            adultBlocked = Boolean.parseBoolean(store.getString("ParentalControl", "blockAdultChannels", "true"));
            loaded = true;
        }
    }

    public int getMaxUnblocked() {
        load();
        return maxUnblocked;
    }

    public boolean isAdultBlocked() {
        load();
        return adultBlocked;
    }

    public boolean isAllowed(Object item) {
        Channel channel;
        Program program;
        if (item instanceof Channel) {
            channel = (Channel) item;
            program = channel.getCurrentProgram();
        } else if (item instanceof Program) {
            program = (Program) item;
            channel = program.channel;
        } else {
            // Any object other than a Channel or Program is allowed.
            return true;
        }
        // The unlock covers only lastChannel. While unlocked is set, that channel and any program
        // on it pass with no further checks.
        if (unlocked && channel != null && channel.equals(lastChannel)) {
            return true;
        }
        if (channel != null && channel.isRestricted() && isAdultBlocked()) {
            return false;
        }
        // A rating that isn't a plain integer, null included, counts as age 0 and passes. With the
        // default limit 18, "16" and "18" pass and "21" fails; a missing program also passes.
        return program == null || age(program.rating) <= getMaxUnblocked();
    }

    private static int age(String rating) {
        try {
            return Integer.parseInt(rating);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
