/*
 * Loads the song catalogue from a raw JSON resource into a RecyclerView and hosts a sliding panel
 * that shows the chosen song. Choosing a song copies a list into Config's shared queue and
 * position, saves both through Config's preference store and starts PlayerService, which reads
 * them back from Config. The song menu either plays one song alone or appends it to that queue. An
 * intent carrying Config.SHOWBIGPLAYER, at creation or arriving later, fills the panel from
 * Config's current song and expands it.
 */
package com.cybevel.electroxd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybevel.electroxd.Pojo.Song;
import com.cybevel.electroxd.adapters.AdapterSongItem;
import com.cybevel.electroxd.anim.SlidingUpPanelResizeAnimation;
import com.cybevel.electroxd.extras.CheckInternetConnection;
import com.cybevel.electroxd.extras.Config;
import com.cybevel.electroxd.services.PlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the song list, and the player panel that slides up from the bottom.
 */
public class ActivityMain extends Activity {

    private SlidingUpPanelLayout mLayout;
    private TextView mPlayerSong;
    private TextView mPlayerArtist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLayout = findViewById(R.id.sliding_layout);
        mPlayerSong = findViewById(R.id.tv_player_song);
        mPlayerArtist = findViewById(R.id.tv_player_artist);

        // The resource must be a JSON array of song objects; the anonymous TypeToken keeps the
        // ArrayList<Song> element type, which Gson needs to build Song objects.
        ArrayList<Song> songs = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.songs)),
                new TypeToken<ArrayList<Song>>() {
                }.getType());
        RecyclerView songList = findViewById(R.id.rv_songs);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setAdapter(new AdapterSongItem(songs, this));

        // Also checked at creation, so a notification tap that starts a fresh activity still opens
        // the expanded player.
        showBigPlayer(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance arrives here instead of through onCreate.
        showBigPlayer(intent);
    }

    /**
     * Opened from the notification: shows the current song in the expanded player.
     */
    private void showBigPlayer(Intent intent) {
        if (intent.getBooleanExtra(Config.SHOWBIGPLAYER, false)) {
            // Relies on Config's queue holding an entry at the current position; an intent without
            // the extra leaves the panel as it was.
            showSong(Config.getCurrentData().get(Config.getCurrentPosition()));
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    private void showSong(Song song) {
        mPlayerSong.setText(song.getSong());
        mPlayerArtist.setText(song.getArtist());
    }

    /**
     * Makes a copy of list the play queue, starts playing the song at position and slides the
     * small player up when it is hidden.
     */
    public void setSmallPlayer(ArrayList<Song> list, int position) {
        // Returns before the queue is touched, so without a connection the previous queue and
        // playback stay as they were.
        if (!new CheckInternetConnection(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy keeps the queue apart from the caller's list, so later appends through
        // showSongMenu leave the list on screen alone.
        Config.mCurrentData = new ArrayList<Song>(list);
        Config.mCurrentPosition = position;
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, Config.mCurrentData);
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);
        // The intent has no action, so PlayerService plays the current song from the queue just
        // stored.
        startService(new Intent(this, PlayerService.class));

        showSong(list.get(position));
        // A height of 0 means the small player has never been shown; once the animation grows it
        // to player_panel_height, later calls only update the text.
        if (mLayout.getPanelHeight() == 0) {
            mLayout.startAnimation(new SlidingUpPanelResizeAnimation(mLayout,
                    getResources().getDimensionPixelSize(R.dimen.player_panel_height), 300));
        }
    }

    public void showSongMenu(final Song song) {
        new AlertDialog.Builder(this)
                .setTitle(song.getSong())
                .setItems(R.array.song_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 plays the song as a one-song queue at position 0; any other item
                        // appends it to the current queue and saves it, without a network check
                        // and without starting playback.
                        if (which == 0) {
                            setSmallPlayer(new ArrayList<Song>(Collections.singletonList(song)), 0);
                        } else {
                            Config.getCurrentData().add(song);
                            Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, Config.getCurrentData());
                        }
                    }
                })
                .show();
    }
}
