package br.tv.ole.oletv.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import br.com.globallive.oletv.R;
import br.tv.ole.core.persistence.DatabaseHelper;
import br.tv.ole.oletv.MainActivity;

import g3.ApiHelper31;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import k.ApiHelper28;

import q1.Channel;

import v.ApiHelper29;
import v.NotificationHelper;
import v.Person;
import v.PersonUtils;
import v.SparseArrayUtils;

/**
 * Posts one recommendation notification per stored channel. Each run first clears every
 * notification from this app, then rebuilds the set from the database.
 */
public class UpdateRecommendationsService extends IntentService {

    public UpdateRecommendationsService() {
        // IntentService uses this name for its worker thread.
        super("RecommendationService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        final Context context = this.getApplicationContext();
        final NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager nothing is cancelled or posted.
        if (mNotificationManager != null) {
            // Always start with a clean state.
            mNotificationManager.cancelAll();

            // Fetch the channels to show as recommendation notifications.
            final List<Channel> channels = DatabaseHelper.getInstance(this).channelDao().getChannels();
            // Position in the list, used to rank the notifications.
            int i = 0;

            for (Channel channel : channels) {
                final int sdk = Build.VERSION.SDK_INT;

                // Add notification channel for android O.
                if (sdk >= Build.VERSION_CODES.O) {
                    // The same id string is used for the builder and the notification channel, and
                    // the numeric id is used for notify(), so each database channel maps to one
                    // notification channel.
                    final NotificationChannel mNotificationChannel = new NotificationChannel(Integer.toString(channel.id), channel.name, NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mNotificationChannel);
                }

                final NotificationHelper.Builder builder = new NotificationHelper.Builder(getApplicationContext(), Integer.toString(channel.id));

                // Title and text are limited to 5120 characters.
                CharSequence contentTitle = channel.name;
                // A null name is passed through unchanged; only non-null names longer than 5120
                // characters are cut.
                if (contentTitle != null && channel.name.length() > 5120) {
                    contentTitle = channel.name.subSequence(0, 5120);
                }
                builder.contentTitle = contentTitle;
                CharSequence contentText = "Assista ao vivo na Olé TV";
                if ("Assista ao vivo na Olé TV".length() > 5120) {
                    contentText = "Assista ao vivo na Olé TV".subSequence(0, 5120);
                }
                builder.contentText = contentText;
                // Earlier channels get a higher value. With 5 channels the priorities are 5, 4, 3,
                // 2, 1.
                builder.priority = channels.size() - i;
                builder.localOnly = true;
                // This is the builder's own Notification. Flags and icon set on it are read back
                // later as base.flags and base.icon.
                final Notification defaults = builder.notification;
                // Ongoing event.
                defaults.flags |= 2;
                builder.color = getResources().getColor(R.color.colorPrimary);
                builder.category = "recommendation";

                File iconFile = channel.iconPath != null ? new File(new File(getFilesDir(), "channel_icons"), channel.iconPath) : null;
                Bitmap bitmap = iconFile != null && iconFile.exists() ? BitmapFactory.decodeFile(iconFile.getAbsolutePath()) : null;

                if (bitmap == null) {
                    if (channel.isRadio()) {
                        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_channel_radio);
                    } else {
                        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_channel);
                    }
                }

                // A 320x180 white card with the channel icon drawn in the middle.
                Bitmap backgroundImage = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                bitmap = Bitmap.createScaledBitmap(bitmap, 140, 140, true);
                final Canvas canvas = new Canvas(backgroundImage);

                canvas.drawColor(Color.WHITE);
                // A 140x140 icon at (90, 20) leaves 90 px on each side, because (320 - 140) / 2 =
                // 90. It also leaves 20 px above and below, because 180 - 140 = 40.
                canvas.drawBitmap(bitmap, 90, 20, null);

                // Before Android P the large icon is shrunk to the maximum supported size.
                if (backgroundImage != null && sdk < 27) {
                    Resources resources = builder.context.getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (backgroundImage.getWidth() > maxWidth || backgroundImage.getHeight() > maxHeight) {
                        // The smaller ratio keeps the aspect ratio and fits both limits. With a
                        // 160x160 limit, the scale is min(0.5, 0.89) = 0.5, giving 160x90.
                        // Math.max(1, ...) avoids dividing by zero.
                        double scale = Math.min((double) maxWidth / Math.max(1, backgroundImage.getWidth()),
                                (double) maxHeight / Math.max(1, backgroundImage.getHeight()));
                        // Rounding up keeps a very small scale from producing a zero-sized bitmap.
                        int scaledWidth = (int) Math.ceil(backgroundImage.getWidth() * scale);
                        backgroundImage = Bitmap.createScaledBitmap(backgroundImage, scaledWidth,
                                (int) Math.ceil(backgroundImage.getHeight() * scale), true);
                    }
                }
                builder.largeIcon = backgroundImage;
                defaults.icon = R.mipmap.ic_launcher;

                final Intent shortcutIntent = new Intent(UpdateRecommendationsService.this, MainActivity.class);
                // Intent equality ignores extras, so the channel id in the action keeps each
                // channel's PendingIntent separate.
                shortcutIntent.setAction("br.com.firsti.RECOMMENDATION_CHANNEL." + channel.id);
                shortcutIntent.putExtra("channelId", channel.id);

                // The request code is the current time cut to an int.
                builder.contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), shortcutIntent, 0);
                final NotificationHelper.Builder compat = new NotificationHelper.Extender(builder).builder;

                Notification notification;
                if (compat != null) {
                    List<Bundle> actionExtrasList = new ArrayList<>();
                    Bundle extras = new Bundle();
                    Context builderContext = compat.context;
                    String channelId = compat.channelId;
                    Notification.Builder platformBuilder;
                    // From API 26 a notification must name its channel.
                    if (sdk >= 26) {
                        platformBuilder = new Notification.Builder(builderContext, channelId);
                    } else {
                        platformBuilder = new Notification.Builder(builderContext);
                    }
                    Notification base = compat.notification;
                    platformBuilder.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel).setContent(base.contentView)
                            .setTicker(base.tickerText, null).setVibrate(base.vibrate)
                            .setLights(base.ledARGB, base.ledOnMS, base.ledOffMS).setOngoing((base.flags & 2) != 0)
                            .setOnlyAlertOnce((base.flags & 8) != 0).setAutoCancel((base.flags & 0x10) != 0)
                            .setDefaults(base.defaults).setContentTitle(compat.contentTitle).setContentText(compat.contentText).setContentInfo(null)
                            .setContentIntent(compat.contentIntent).setDeleteIntent(base.deleteIntent)
                            .setFullScreenIntent(null, (base.flags & 0x80) != 0).setLargeIcon(compat.largeIcon).setNumber(0)
                            .setProgress(0, 0, false);
                    // Before API 21 sound uses a stream type. Later versions pass audio attributes
                    // below.
                    if (sdk < 21) {
                        platformBuilder.setSound(base.sound, base.audioStreamType);
                    }
                    platformBuilder.setSubText(null).setUsesChronometer(false).setPriority(compat.priority);

                    for (NotificationHelper.Action action : compat.actions) {
                        // Action builders exist only from API 20. Older versions add a bare action
                        // and keep its extras in actionExtrasList.
                        if (sdk >= 20) {
                            Notification.Action.Builder actionBuilder;
                            if (sdk >= 23) {
                                actionBuilder = new Notification.Action.Builder(null, null, null);
                            } else {
                                actionBuilder = new Notification.Action.Builder(0, null, null);
                            }
                            Bundle actionExtras = new Bundle();
                            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                            if (sdk >= 24) {
                                actionBuilder.setAllowGeneratedReplies(false);
                            }
                            actionExtras.putInt("android.support.action.semanticAction", 0);
                            if (sdk >= 28) {
                                ApiHelper28.configureAction(actionBuilder);
                            }
                            if (sdk >= 29) {
                                ApiHelper29.configureAction(actionBuilder);
                            }
                            if (sdk >= 31) {
                                ApiHelper31.configureAction(actionBuilder);
                            }
                            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
                            actionBuilder.addExtras(actionExtras);
                            platformBuilder.addAction(actionBuilder.build());
                        } else {
                            platformBuilder.addAction(0, null, null);
                            Bundle actionExtras = new Bundle((Bundle) null);
                            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                            actionExtrasList.add(actionExtras);
                        }
                    }

                    Bundle builderExtras = compat.extras;
                    if (builderExtras != null) {
                        extras.putAll(builderExtras);
                    }
                    // setLocalOnly exists only from API 20, so older versions carry the flag in
                    // extras.
                    if (sdk < 20 && compat.localOnly) {
                        extras.putBoolean("android.support.localOnly", true);
                    }
                    if (sdk >= 17) {
                        platformBuilder.setShowWhen(compat.showWhen);
                    }
                    ArrayList<String> people = compat.people;
                    List<String> peopleToAdd = people;
                    ArrayList<Person> persons = compat.persons;
                    // On API 19–20 people are stored only as an extras string array.
                    if (sdk >= 19 && sdk < 21) {
                        List<String> merged = PersonUtils.merge(PersonUtils.toUris(persons), people);
                        if (merged != null) {
                            ArrayList<String> mergedList = (ArrayList<String>) merged;
                            if (!mergedList.isEmpty()) {
                                extras.putStringArray("android.people",
                                        mergedList.toArray(new String[mergedList.size()]));
                            }
                        }
                    }
                    if (sdk >= 20) {
                        platformBuilder.setLocalOnly(compat.localOnly).setGroup(null).setGroupSummary(false).setSortKey(null);
                    }
                    if (sdk >= 21) {
                        platformBuilder.setCategory(compat.category).setColor(compat.color).setVisibility(0).setPublicVersion(null)
                                .setSound(base.sound, base.audioAttributes);
                        // On API 21–27, Person objects are turned into URIs and merged with the
                        // plain people list. From 28 they are added as platform Person objects
                        // below.
                        if (sdk < 28) {
                            peopleToAdd = PersonUtils.merge(PersonUtils.toUris(persons), people);
                        }
                        if (peopleToAdd != null && !peopleToAdd.isEmpty()) {
                            for (String person : peopleToAdd) {
                                platformBuilder.addPerson(person);
                            }
                        }
                        ArrayList<NotificationHelper.Action> invisibleActions = compat.invisibleActions;
                        if (invisibleActions.size() > 0) {
                            // The car bundle is written in two places. The original goes back into
                            // the builder's extras, which API 24+ sets directly. The copy goes
                            // into the local extras, which older versions apply.
                            Bundle carExtensions = compat.getExtras().getBundle("android.car.EXTENSIONS");
                            if (carExtensions == null) {
                                carExtensions = new Bundle();
                            }
                            Bundle carExtensionsCopy = new Bundle(carExtensions);
                            Bundle invisibleActionsBundle = new Bundle();
                            // Invisible actions are keyed by their index as a string: "0", "1",
                            // and so on.
                            for (int index = 0; index < invisibleActions.size(); index++) {
                                String key = Integer.toString(index);
                                Bundle actionBundle = new Bundle();
                                actionBundle.putInt("icon", 0);
                                actionBundle.putCharSequence("title", null);
                                actionBundle.putParcelable("actionIntent", null);
                                Bundle actionExtras = new Bundle();
                                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                                actionBundle.putBundle("extras", actionExtras);
                                actionBundle.putParcelableArray("remoteInputs", null);
                                actionBundle.putBoolean("showsUserInterface", false);
                                actionBundle.putInt("semanticAction", 0);
                                invisibleActionsBundle.putBundle(key, actionBundle);
                            }
                            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
                            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
                            compat.getExtras().putBundle("android.car.EXTENSIONS", carExtensions);
                            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
                        }
                    }
                    if (sdk >= 24) {
                        // From API 24 the builder's extras are used as they are, and the local
                        // extras bundle is never applied.
                        platformBuilder.setExtras(compat.extras).setRemoteInputHistory((CharSequence[]) null);
                    }
                    if (sdk >= 26) {
                        platformBuilder.setBadgeIconType(0).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
                                .setGroupAlertBehavior(0);
                        // When a channel is set, the channel decides sound, lights and vibration,
                        // so the per-notification values are cleared.
                        if (!TextUtils.isEmpty(channelId)) {
                            platformBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                        }
                    }
                    if (sdk >= 28) {
                        for (Person person : persons) {
                            ApiHelper28.addPerson(platformBuilder, Person.Converter.toPlatform(person));
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        ApiHelper29.setContextualActionsAllowed(platformBuilder, compat.contextualActionsAllowed);
                        ApiHelper29.clearBubbleMetadata(platformBuilder);
                    }
                    NotificationHelper.Style style = compat.style;
                    if (style != null) {
                        Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle(platformBuilder)
                                .setBigContentTitle(null);
                        if (sdk >= 31) {
                            NotificationHelper.Extender.Api31.setShowWhenCollapsed(pictureStyle, false);
                            NotificationHelper.Extender.Api31.setContentDescription(pictureStyle, null);
                        }
                    }
                    // The local extras are attached only on API 19–23. API 24+ already received
                    // the builder's extras.
                    if (sdk >= 26) {
                        notification = platformBuilder.build();
                    } else if (sdk >= 24) {
                        notification = platformBuilder.build();
                    } else if (sdk >= 21) {
                        platformBuilder.setExtras(extras);
                        notification = platformBuilder.build();
                    } else if (sdk >= 20) {
                        platformBuilder.setExtras(extras);
                        notification = platformBuilder.build();
                    } else if (sdk >= 19) {
                        // On API 19, per-action extras are stored as a sparse array keyed by
                        // action index.
                        SparseArray<Bundle> actionExtras = SparseArrayUtils.buildActionExtras(actionExtrasList);
                        if (actionExtras != null) {
                            extras.putSparseParcelableArray("android.support.actionExtras", actionExtras);
                        }
                        platformBuilder.setExtras(extras);
                        notification = platformBuilder.build();
                    } else {
                        // Below API 19 there is no setExtras, so extras are merged into the built
                        // notification afterwards.
                        notification = platformBuilder.build();
                        Bundle notificationExtras = NotificationHelper.getExtras(notification);
                        Bundle missingExtras = new Bundle(extras);
                        // Keys already set by the platform are kept. Only keys it lacks are copied
                        // in.
                        for (String key : extras.keySet()) {
                            if (notificationExtras.containsKey(key)) {
                                missingExtras.remove(key);
                            }
                        }
                        notificationExtras.putAll(missingExtras);
                        SparseArray<Bundle> actionExtras = SparseArrayUtils.buildActionExtras(actionExtrasList);
                        if (actionExtras != null) {
                            NotificationHelper.getExtras(notification).putSparseParcelableArray("android.support.actionExtras", actionExtras);
                        }
                    }
                    // Records which compat style produced this notification.
                    if (style != null) {
                        Bundle notificationExtras = NotificationHelper.getExtras(notification);
                        if (notificationExtras != null) {
                            notificationExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                                    "androidx.core.app.NotificationCompat$BigPictureStyle");
                        }
                    }
                } else {
                    notification = null;
                }

                // A second channel with the same id would replace the earlier notification.
                mNotificationManager.notify(channel.id, notification);

                i++;
            }
        }
    }

}
