/*
 * Checks that, once signed in, each loaded channel gets a notification card, keyed by the channel
 * id, with the channel's name, a 16:9 picture and a tap intent that opens MainActivity with that
 * channelId. Opening the app through remote.home with id 104 must end up signed in and playing the
 * channel with that id.
 */
package br.tv.ole.oletv.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import app.auth.Authenticator;
import app.model.Channel;
import br.tv.ole.oletv.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class UpdateRecommendationsServiceTest {
    Remote remote;

    @Before
    public void up() throws Exception {
        remote = new Remote();
    }

    @After
    public void down() throws Exception {
        remote.stop();
    }

    @Test
    public void loadedChannelsBecomeRecommendationsThatOpenTheirChannel() throws Exception {
        MainActivity app = remote.signIn();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits until there is one notification per loaded channel.
        remote.waitFor(() -> notifications.size() == app.channelLoader.channelsById.size(), 10000);
        for (Channel channel : app.channelLoader.channelsById.values()) {
            // The notification id is the channel id.
            Notification card = notifications.getNotification(channel.id);
            assertEquals(channel.name, card.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Bitmap picture = ((BitmapDrawable) card.getLargeIcon().loadDrawable(app)).getBitmap();
            // the 320x180 card, which the platform scales down to its large-icon size
            assertEquals(180 * picture.getWidth() / 320, picture.getHeight());
            Intent open = shadowOf(card.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // The extra defaults to 0 when it is missing, which matches no channel id here.
            assertEquals(channel.id, open.getIntExtra("channelId", 0));
        }

        MainActivity opened = remote.home(104);
        remote.waitFor(() -> opened.authenticator.state == Authenticator.AuthState.ACTIVE, 30000);
        remote.waitFor(() -> opened.playerFragment != null && opened.playerFragment.player.getCurrentItem() != null, 10000);
        // The channel that ends up playing is the one whose id was passed to home.
        assertEquals(104, ((Channel) opened.playerFragment.player.getCurrentItem()).id);
    }
}
