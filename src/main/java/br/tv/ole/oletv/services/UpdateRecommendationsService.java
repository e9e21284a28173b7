/*
 * Posts one ongoing recommendation notification for each channel stored in the database, after
 * clearing any notifications this app has already posted. onHandleIntent reads all channels, then
 * for each one registers a notification channel on Android O and later and draws a white card
 * holding the channel icon. It then posts the notification under the channel id, with a tap action
 * that opens MainActivity for that channel. Priority falls with list position.
 */
package br.tv.ole.oletv.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.globallive.oletv.R;
import br.tv.ole.core.persistence.DatabaseHelper;
import br.tv.ole.oletv.MainActivity;

import java.io.File;
import java.util.List;

import app.model.Channel;

public class UpdateRecommendationsService extends IntentService {

    public UpdateRecommendationsService() {
        super("RecommendationService");
    }

    /**
     * Runs on the IntentService worker thread, so the database read and bitmap decoding stay off
     * the main thread.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        final Context context = this.getApplicationContext();
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Always start with a clean state.
            notificationManager.cancelAll();

            // Fetch the channels to show as recommendation notifications.
            final List<Channel> channels = DatabaseHelper.getInstance(this).getChannelDao().getAll();
            // Position in the list, used to rank priority: with 3 channels, the priorities set are
            // 3, 2, then 1.
            int i = 0;

            for (Channel channel : channels) {
                final int sdk = Build.VERSION.SDK_INT;

                // Add notification channel for android O.
                if (sdk >= Build.VERSION_CODES.O) {
                    // The channel id doubles as the notification channel id, and the builder below
                    // must use the same string so the notification lands in this channel.
                    final NotificationChannel notificationChannel = new NotificationChannel(Integer.toString(channel.id), channel.name, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), Integer.toString(channel.id));

                builder.setContentTitle(channel.name);
                builder.setContentText("Assista ao vivo na Olé TV");
                builder.setPriority(channels.size() - i);
                builder.setLocalOnly(true);
                // Ongoing event.
                builder.setOngoing(true);
                builder.setColor(getResources().getColor(R.color.colorPrimary));
                builder.setCategory("recommendation");

                // Icons are looked up under files/channel_icons by iconId; a null iconId, missing
                // file or failed decode all fall through to the bundled radio or TV drawable.
                File iconFile = channel.iconId != null ? new File(new File(getFilesDir(), "channel_icons"), channel.iconId) : null;
                Bitmap bitmap = iconFile != null && iconFile.exists() ? BitmapFactory.decodeFile(iconFile.getAbsolutePath()) : null;

                if (bitmap == null) {
                    if (channel.isRadio()) {
                        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_channel_radio);
                    } else {
                        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_channel);
                    }
                }

                // The 140x140 icon drawn at (90, 20) sits centred on the 320x180 card: 90+140+90 =
                // 320 and 20+140+20 = 180.
                Bitmap backgroundImage = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                bitmap = Bitmap.createScaledBitmap(bitmap, 140, 140, true);
                final Canvas canvas = new Canvas(backgroundImage);

                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 90, 20, null);

                builder.setLargeIcon(backgroundImage);
                builder.setSmallIcon(R.mipmap.ic_launcher);

                final Intent shortcutIntent = new Intent(UpdateRecommendationsService.this, MainActivity.class);
                // A distinct action per channel keeps each channel's PendingIntent from matching
                // another's.
                shortcutIntent.setAction("br.com.firsti.RECOMMENDATION_CHANNEL." + channel.id);
                shortcutIntent.putExtra("channelId", channel.id);

                builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), shortcutIntent, PendingIntent.FLAG_IMMUTABLE));
                final Notification notification = builder.build();

                // Using the channel id as the notification id means reposting the same channel
                // replaces its earlier notification.
                notificationManager.notify(channel.id, notification);

                i++;
            }
        }
    }

}
