/*
 * Builds, updates and removes the one ongoing media-player notification that the player service
 * keeps in the foreground, drawing its small and big layouts from RemoteViews whose buttons
 * broadcast actions to NotificationButtonsReceiver. The builder, the notification, the manager and
 * both RemoteViews sit in static fields that are built lazily; passing force=true rebuilds them. A
 * boolean kept through Config.getPreference gates updates: create and setPlay set it, delete
 * clears it, and setPause and disableButtons do nothing while it is false. Each state change
 * rebuilds the notification, flips view visibility and reposts it under NOTIFICATION_ID.
 */
package com.cybevel.electroxd.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.cybevel.electroxd.ActivityMain;
import com.cybevel.electroxd.MainApplication;
import com.cybevel.electroxd.Pojo.Song;
import com.cybevel.electroxd.R;
import com.cybevel.electroxd.receiver.NotificationButtonsReceiver;
import com.cybevel.electroxd.services.PlayerService;

/** @noinspection ALL*/
public class NotificationHandler {

    /**
     * Preference key for the created flag, built from Config.BASENAME in upper case so the key is
     * specific to that base name.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";

    /**
     * One id is passed to startForeground, notify, cancel and every NotificationTarget, so all of
     * them address the same notification entry.
     */
    public static final Integer NOTIFICATION_ID = 1;

    /** @noinspection FieldCanBeLocal*/
    private static int PRIORITY_HIGH = 1;

    private static boolean create = false;

    /**
     * Cached builder and notification; getNotificationBuilder(true) and getNotification(true)
     * replace them with fresh objects.
     */
    public static NotificationCompat.Builder mNotificationBuilder;
    public static Notification mNotification;

    public static NotificationManagerCompat mNotificationManager;

    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;

    private static NotificationTarget notificationTarget;

    /**
     * The same id is used to create the channel on Android O and later and to build the
     * notification, so the two must match.
     */
    private static String CHANNEL_ID = "com.cybevel.electroxd.01";

    /**
     * Written through the preference store rather than a field, so getCreate reads back whatever
     * was last stored.
     */
    private static void setCreate(boolean create) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, create);
    }

    /**
     * Returns false when the key has never been written.
     */
    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * A forced call rebuilds the builder too, so the new Notification loses flags and
     * bigContentView set on the old one; for this reason callers re-add FLAG_NO_CLEAR and
     * bigContentView after each forced call.
     */
    private static Notification getNotification(boolean force) {
        if (mNotification == null || force) {
            mNotification = getNotificationBuilder(force).build();
        }
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    /**
     * createNotificationBuilder reads the song at the current position each time, so a forced
     * rebuild picks up the current title and artist.
     */
    private static NotificationCompat.Builder getNotificationBuilder(boolean force) {
        if (mNotificationBuilder == null || force) {
            mNotificationBuilder = createNotificationBuilder();
        }
        return mNotificationBuilder;
    }

    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        }
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The field is assigned before initSmallRemoteViews runs, because that method calls
     * getSmallRemoteViews() and would otherwise find null and recurse without end.
     */
    private static RemoteViews getSmallRemoteViews(boolean force) {
        if (mSmallRemoteViews == null || force) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Same ordering as the small view: assign the field first, then initialise, so the nested
     * getter returns this instance.
     */
    private static RemoteViews getBigRemoteViews(boolean force) {
        if (mBigRemoteViews == null || force) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    private static void initSmallRemoteViews() {
        // The five broadcast PendingIntents share request code 0 but differ in action, and the
        // action counts when the system compares intents, so each button keeps its own intent.
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PREVIOUS), 0));
        // Starts in the loading state with play and pause both hidden, until setPlay or setPause
        // chooses one; previous is shown enabled.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
        setupUIPlayer(getSmallRemoteViews());
    }

    private static void initBigRemoteViews() {
        // The expanded layout is only set up from Jelly Bean onward, the API level where
        // Notification.bigContentView exists; on older devices mBigRemoteViews is built but left
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PREVIOUS), 0));

            // Same starting state as the small view, plus the next button, which only the big
            // layout toggles between enabled and disabled.
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Fills title, album, artist and artwork from the song at Config.getCurrentPosition(), so that
     * position must be a valid index into Config.getCurrentData().
     */
    private static void setupUIPlayer(RemoteViews view) {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        view.setTextViewText(R.id.not_song, song.getSong());
        // A null or empty album hides its view and also clears the text, so an earlier album does
        // not show again when a later song makes the view visible.
        if (song.getAlbum() == null || song.getAlbum().length() == 0) {
            view.setViewVisibility(R.id.not_album, View.GONE);
            view.setTextViewText(R.id.not_album, "");
        } else {
            view.setViewVisibility(R.id.not_album, View.VISIBLE);
            view.setTextViewText(R.id.not_album, song.getAlbum());
        }
        view.setTextViewText(R.id.not_artist, song.getArtist());

        // An empty song id selects the bundled default artwork; any other id loads the image URL
        // from the song.
        if (!song.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(), view, song.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), view);
    }

    private static void putDefaultImageRemoteView(Context context, RemoteViews view) {
        try {
            // NotificationTarget puts the loaded bitmap into R.id.not_image of this RemoteViews
            // and reposts the notification it was given, which here is the cached one, under
            // NOTIFICATION_ID.
            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    view,
                    getNotification(),
                    NOTIFICATION_ID);

            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.ic_music_default)
                    .into(notificationTarget);
        } catch (Exception e) {
            // Errors are only printed, so a failed image load leaves the notification shown
            // without artwork instead of stopping the update.
            e.printStackTrace();
        }
    }

    private static void putImageRemoteView(Context context, RemoteViews view, String urlImage) {

        try {

            notificationTarget = new NotificationTarget(
                    context,
                    R.id.not_image,
                    view,
                    getNotification(),
                    NOTIFICATION_ID);

            // The default drawable is shown as a placeholder while the URL loads.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(urlImage)
                    .apply(new RequestOptions().placeholder(
                            R.drawable.ic_music_default
                    )
                    )
                    .into(notificationTarget);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());

        Intent notificationIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notificationIntent.putExtra(Config.SHOWBIGPLAYER, true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens ActivityMain with the SHOWBIGPLAYER extra; CLEAR_TOP with
        // SINGLE_TOP reuses a running instance, and FLAG_UPDATE_CURRENT replaces the extras of an
        // existing pending intent.
        PendingIntent pintent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification needs a channel; creating one whose id already exists does
        // not make a second channel, so doing this on every rebuild is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel object
            CharSequence name = "electroxd_chanel_name";
            String description = "electroxd_chanel_description";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            // Passing a null sound keeps the channel silent, so the frequent reposts from play,
            // pause and button updates make no sound.
            mChannel.setSound(null, null);

            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Ongoing and not auto-cancelled so the notification stays while the player runs; the
        // small RemoteViews is its collapsed layout, and the text fields give the title and artist
        // where the custom layout is not used.
        return new NotificationCompat.Builder(MainApplication.getAppContext(), NotificationHandler.CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(getSmallRemoteViews())
                .setContentText(song.getSong() + " - " + song.getArtist())
                .setContentTitle(song.getSong() + " - " + song.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(song.getSong() + " - " + song.getArtist())
                .setContentIntent(pintent);
    }

    /**
     * Sets the flag first so later updates are allowed, then force-rebuilds the notification,
     * re-initialises both layouts (click intents, loading state, song text, artwork), attaches the
     * big layout and puts the service in the foreground. It has no try/catch, so a null
     * PlayerService.mPlayerService or a bad position throws to the caller.
     */
    public static Notification create() {
        Config.imageToLoad = 2;
        setCreate(true);
        // FLAG_NO_CLEAR is added to the freshly built object, because a forced rebuild starts
        // without it.
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        initSmallRemoteViews();
        initBigRemoteViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getNotification().bigContentView = getBigRemoteViews();

        // The returned object is the same cached notification that was just posted.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());

        return getNotification();
    }

    /**
     * Shows the play button and hides pause and the loading indicator in both layouts, then
     * reposts through startForeground so the service stays in the foreground while paused.
     */
    public static void setPause() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    // Must be assigned again because getNotification(true) above produced a
                    // Notification without a big layout.
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlay() {
        try {
            // The flag is written just before it is read, so this path does not rely on create
            // having set it.
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts both layouts into a waiting state: previous (and next in the big layout) are swapped
     * for their disabled versions, and play and pause give way to the loading indicator. Only the
     * init methods, which create calls, switch these buttons back to enabled.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);

                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);

                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // The notification is kept on screen, then reposted through the manager because
                // the service is no longer in the foreground.
                PlayerService.mPlayerService.stopForeground(false); //NE OPRESTE APLICATIA
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so any later setPause or disableButtons does nothing, then takes the
     * service out of the foreground, removing the notification, and also cancels it by id when the
     * app context is available.
     */
    public static void delete() {
        try {
            setCreate(false);
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
