/*
 * Plays songs from Config's shared queue with one MediaPlayer and keeps the notification in step
 * through NotificationHandler's static calls. Each start command carries either no action, which
 * plays the song at the current position, or a notification action that resumes, pauses, steps
 * with wrap-around or closes the service. Every new song replaces the player, requests audio focus
 * and prepares asynchronously; onPrepared starts playback and onCompletion advances, so the queue
 * plays in a loop. Audio focus callbacks duck, pause or resume, and a flag records whether a pause
 * came from focus loss.
 */
package com.cybevel.electroxd.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cybevel.electroxd.extras.AudioFocusHelper;
import com.cybevel.electroxd.extras.Config;
import com.cybevel.electroxd.extras.MusicFocusable;
import com.cybevel.electroxd.extras.NotificationHandler;

import java.io.IOException;

/**
 * Plays the queue in Config, one song at a time, and drives the notification through
 * NotificationHandler; the notification's buttons reach it as intent actions.
 */
public class PlayerService extends Service implements MusicFocusable,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Holds the running instance from onCreate until onDestroy, null otherwise.
     */
    public static PlayerService mPlayerService;

    private MediaPlayer mMediaPlayer;
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * Set only when a focus loss paused a playing player, so a later focus gain resumes that pause
     * but never one the user chose.
     */
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled like a start without an action.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            playCurrent();
        } else if (action.equals(Config.NOTIFICATION_PLAY)) {
            resume();
        } else if (action.equals(Config.NOTIFICATION_PAUSE)) {
            pause();
        } else if (action.equals(Config.NOTIFICATION_NEXT)) {
            // The buttons are disabled before the switch, while the next song prepares.
            NotificationHandler.disableButtons();
            moveTo(Config.getCurrentPosition() + 1);
        } else if (action.equals(Config.NOTIFICATION_PREVIOUS)) {
            NotificationHandler.disableButtons();
            moveTo(Config.getCurrentPosition() - 1);
        } else if (action.equals(Config.NOTIFICATION_CLOSE)) {
            close();
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the queue's song at position, wrapping round at both ends, and saves the position.
     */
    private void moveTo(int position) {
        int size = Config.getCurrentData().size();
        // Adding size first keeps the remainder non-negative: with 4 songs, previous from 0 gives
        // (-1 + 4) % 4 = 3 and next from 3 gives (4 + 4) % 4 = 0.
        Config.mCurrentPosition = (position + size) % size;
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, Config.mCurrentPosition);
        playCurrent();
    }

    private void playCurrent() {
        String url = Config.getCurrentData().get(Config.getCurrentPosition()).getUrl();
        NotificationHandler.create();
        mAudioFocusHelper.requestFocus();
        mPausedByFocusLoss = false;
        // Releasing first keeps a single MediaPlayer, so a player still preparing the previous
        // song never starts.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            mMediaPlayer.setDataSource(url);
            // Returns at once; onPrepared starts playback when the source is ready.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        NotificationHandler.setPlay();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        moveTo(Config.getCurrentPosition() + 1);
    }

    private void resume() {
        // Without a player, as after close or in a freshly created service, resuming starts the
        // current song from the beginning.
        if (mMediaPlayer == null) {
            playCurrent();
            return;
        }
        mAudioFocusHelper.requestFocus();
        mPausedByFocusLoss = false;
        mMediaPlayer.start();
        NotificationHandler.setPlay();
    }

    private void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            NotificationHandler.setPause();
        }
    }

    private void close() {
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        NotificationHandler.delete();
        stopSelf();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer != null) {
            // Restores full volume after a ducked loss.
            mMediaPlayer.setVolume(1.0f, 1.0f);
            if (mPausedByFocusLoss) {
                resume();
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (mMediaPlayer == null) {
            return;
        }
        if (canDuck) {
            mMediaPlayer.setVolume(0.1f, 0.1f);
        } else if (mMediaPlayer.isPlaying()) {
            // Only a playing player is paused and flagged, so a pause the user made earlier stays
            // a user pause.
            pause();
            mPausedByFocusLoss = true;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mPlayerService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
