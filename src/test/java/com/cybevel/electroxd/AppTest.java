/*
 * Runs the app's main flows under Robolectric: the song list, the queue, the player service, its
 * notification, audio focus and the saved queue. setUp clears Config's statics, registers fake
 * media for every catalogue URL and captures each MediaPlayer the service creates. Helpers launch
 * the manifest's launcher activity, start the service on the whole catalogue and inflate the
 * notification's views so their text and visibility can be read. Calling restart mid-test drops
 * the in-memory queue, so the assertions that follow can only pass on what was saved to
 * preferences.
 */
package com.cybevel.electroxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybevel.electroxd.Pojo.Song;
import com.cybevel.electroxd.extras.Config;
import com.cybevel.electroxd.extras.NotificationHandler;
import com.cybevel.electroxd.services.PlayerService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Application app;
    private ArrayList<Song> catalogue;
    /**
     * The most recently created MediaPlayer; after a song change it refers to the new player, not
     * the released one.
     */
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
        // Clears NotificationHandler's static manager left over from an earlier test's
        // application.
        NotificationHandler.mNotificationManager = null;
        catalogue = new Gson().fromJson(new InputStreamReader(app.getResources().openRawResource(R.raw.songs)),
                new TypeToken<ArrayList<Song>>() {
                }.getType());
        for (Song song : catalogue) {
            // Each URL gets a 180000 ms duration and a 100 ms preparation delay, which is why play
            // waits 100 ms and the completion test waits 180100 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(180000, 100));
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void tearDown() {
        // Both libraries keep static state, so they are shut down to let the next test's
        // application initialize them again.
        Fresco.shutDown();
        Glide.tearDown();
    }

    /** Empties Config's statics, as a new process would find them. */
    private static void restart() throws Exception {
        Config.mCurrentData = new ArrayList<>();
        // -1 is no valid index, so only a value reloaded by Config can satisfy the later position
        // checks.
        Config.mCurrentPosition = -1;
        // The field is private and needs reflection; the tests then expect Config.getPreference to
        // build a new store, since they keep using it after restart.
        Field preference = Config.class.getDeclaredField("Preference");
        preference.setAccessible(true);
        preference.set(null, null);
    }

    private ActivityController<? extends Activity> launchController() throws Exception {
        // The activity class is taken from the manifest's launcher entry, so the tests follow
        // whichever activity the app actually launches.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launcher).setup();
        // Idling lets the RecyclerView lay out its rows, which row and getChildCount depend on.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private View row(Activity activity, int position) {
        // Child index equals list position only because all four rows fit on screen and nothing
        // has scrolled.
        return ((RecyclerView) activity.findViewById(R.id.rv_songs)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private ServiceController<PlayerService> play(int position) {
        // Mirrors the queue setSmallPlayer would store, without the activity or the network check;
        // only the list is saved, so a saved position comes from the service itself.
        Config.mCurrentData = new ArrayList<>(catalogue);
        Config.mCurrentPosition = position;
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, Config.mCurrentData);
        // The controller's intent has no action, so onStartCommand plays the song at position.
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        // 100 ms covers the fake preparation delay, so onPrepared has started playback on return.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller;
    }

    private View notificationView(PlayerService service) {
        // Applying the foreground notification's compact RemoteViews gives real views whose text,
        // visibility and click handlers the tests use.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static void settle(SlidingUpPanelLayout panel) {
        // At least three 16 ms frames, then more while the panel is still DRAGGING, capped at 300
        // frames so a panel that never settles cannot hang the test.
        for (int i = 0; i < 300 && (i < 3 || panel.getPanelState() == PanelState.DRAGGING); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Called directly because the panel advances its scroll from computeScroll, which
            // normally runs while drawing.
            panel.computeScroll();
        }
    }

    // job 1
    @Test
    public void launcherShowsTheCatalogue() throws Exception {
        Activity activity = launchController().get();
        // Four rows in catalogue order are expected, each showing the song and artist from
        // songs.json.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_songs)).getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(catalogue.get(i).getSong(), text(row(activity, i), R.id.tv_song_name));
            assertEquals(catalogue.get(i).getArtist(), text(row(activity, i), R.id.tv_artist_name));
        }
    }

    // job 2
    @Test
    public void rowTapMakesTheQueueStartsTheServiceAndSlidesThePanelUp() throws Exception {
        Activity activity = launchController().get();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Zero height means the small player starts hidden, so this tap should trigger the resize
        // animation.
        assertEquals(0, panel.getPanelHeight());
        row(activity, 2).performClick();

        assertEquals(4, Config.mCurrentData.size());
        assertEquals(2, Config.mCurrentPosition);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // A null action is what makes the service play the current song rather than treat the
        // start as a button press.
        assertNull(started.getAction());
        assertEquals(catalogue.get(2).getSong(), text(activity.getWindow().getDecorView(), R.id.tv_player_song));
        // 400 ms is longer than the 300 passed to the resize animation, so the panel should have
        // reached full height.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.player_panel_height), panel.getPanelHeight());
    }

    @Test
    public void withoutNetworkARowTapOnlyShowsTheMessage() throws Exception {
        // Without an active network the connection check is expected to fail, so the tap must not
        // start the service or fill the queue.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity activity = launchController().get();
        row(activity, 0).performClick();

        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(Config.getCurrentData().isEmpty());
    }

    // job 3; the queue is a copy, so adding to it leaves the list on screen alone
    @Test
    public void songMenuAddsToTheQueueOrPlaysTheSongAlone() throws Exception {
        Activity activity = launchController().get();
        // Tapping a row first creates a four-song queue for the menu to append to.
        row(activity, 0).performClick();
        row(activity, 3).findViewById(R.id.iv_menu_options).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(catalogue.get(3).getSong(), shadowOf(menu).getTitle());
        // Item 1 appends; restart then proves the five-song queue was saved with the new song
        // last, while the adapter still holds four.
        shadowOf(menu).clickOnItem(1);
        restart();
        assertEquals(5, Config.getCurrentData().size());
        assertEquals(catalogue.get(3).getSong(), Config.getCurrentData().get(4).getSong());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_songs)).getAdapter().getItemCount());

        // Earlier starts are cleared so the next started service is the one caused by the menu's
        // play item.
        shadowOf(app).clearStartedServices();
        row(activity, 1).findViewById(R.id.iv_menu_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 replaces the queue with one song, and the current position must point at it.
        assertEquals(1, Config.getCurrentData().size());
        assertEquals(catalogue.get(1).getSong(), Config.getCurrentData().get(Config.getCurrentPosition()).getSong());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // job 4; the third song has no album; a finished song moves on to the next
    @Test
    public void servicePlaysTheCurrentSongAndShowsItInTheNotification() throws Exception {
        PlayerService service = play(2).get();
        // The captured player must use the third song's URL and already be playing after play's
        // 100 ms wait.
        assertEquals(DataSource.toDataSource(catalogue.get(2).getUrl()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        View views = notificationView(service);
        assertEquals(catalogue.get(2).getSong(), text(views, R.id.not_song));
        assertEquals(catalogue.get(2).getArtist(), text(views, R.id.not_artist));
        // An absent album hides its view, while the pause button shows because the song is
        // playing.
        assertEquals(View.GONE, views.findViewById(R.id.not_album).getVisibility());
        assertEquals(View.VISIBLE, views.findViewById(R.id.not_pause).getVisibility());

        // 180000 ms of playback ends the song, the completion handler moves to position 3, and 100
        // ms more lets the next player prepare.
        ShadowLooper.idleMainLooper(180100, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(catalogue.get(3).getUrl()), shadowOf(player).getDataSource());
        assertEquals(catalogue.get(3).getAlbum(), text(notificationView(service), R.id.not_album));
        // restart shows position 3 was saved by the service's moveTo, since play never saved a
        // position.
        restart();
        assertEquals(3, Config.getCurrentPosition());
    }

    /** Clicks the button in the compact notification's views, then delivers what the receiver started. */
    private void press(ServiceController<PlayerService> controller, int button) {
        notificationView(controller.get()).findViewById(button).performClick();
        // Idling delivers the broadcast sent by the button's pending intent to
        // NotificationButtonsReceiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService calls, so the recorded intent is passed to
        // onStartCommand by hand, with 2 as the start id.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    // job 5; previous from the first song wraps round to the last
    @Test
    public void notificationButtonsReachTheServiceThroughTheReceiver() throws Exception {
        ServiceController<PlayerService> controller = play(0);
        PlayerService service = controller.get();
        // Pausing should stop playback and swap the notification to its play button; the next
        // press resumes.
        press(controller, R.id.not_pause);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.not_play).getVisibility());
        press(controller, R.id.not_play);
        assertTrue(player.isPlaying());

        // Previous from position 0 wraps to 3 in a four-song queue; the loading view shows until
        // the 100 ms preparation passes.
        press(controller, R.id.not_prev);
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.not_loading_song).getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(catalogue.get(3).getUrl()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Next from 3 wraps back to 0, and restart proves that position was saved.
        press(controller, R.id.not_next);
        restart();
        assertEquals(0, Config.getCurrentPosition());

        // Closing must remove notification 1 and stop the service through stopSelf.
        press(controller, R.id.not_close);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // job 6
    @Test
    public void notificationTapOpensTheExpandedPlayerOnTheCurrentSong() throws Exception {
        // The activity is launched first so the notification tap reaches an existing instance
        // through onNewIntent.
        ActivityController<? extends Activity> activity = launchController();
        PlayerService service = play(1).get();
        // Sending the content intent records an activity start, which newIntent then delivers to
        // the running activity.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        activity.newIntent(shadowOf(app).getNextStartedActivity());

        SlidingUpPanelLayout panel = activity.get().findViewById(R.id.sliding_layout);
        // The expansion animates, so the panel is stepped until it stops dragging before its state
        // is read.
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(catalogue.get(1).getSong(), text(panel, R.id.tv_player_song));
    }

    // job 7
    @Test
    public void focusLossPausesDuckLowersTheVolumeAndGainRestoresAndResumes() throws Exception {
        play(0);
        // The listener registered by the service's focus request lets the test play the focus
        // changes the system would send.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A loss that allows ducking must keep playing at a volume strictly between 0 and 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        float ducked = shadowOf(player).getLeftVolume();
        assertTrue(ducked > 0.0f && ducked < 1.0f);
        // A full loss pauses playback and marks the pause as caused by focus, so the gain that
        // follows resumes it at full volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.0f);
    }

    // job 8; a saved position past the end of the queue falls back to the first song
    @Test
    public void theSavedQueueComesBackAfterARestart() throws Exception {
        row(launchController().get(), 1).performClick();
        // restart drops the in-memory queue, so the size and position checked next can only come
        // from what the row tap saved.
        restart();
        assertEquals(4, Config.getCurrentData().size());
        assertEquals(catalogue.get(1).getSong(), Config.getCurrentData().get(Config.getCurrentPosition()).getSong());

        // 7 is past the end of the saved four-song queue.
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, 7);
        restart();
        assertEquals(0, Config.getCurrentPosition());
    }
}
