/*
 * Holds app-wide constants and mutable static state. The constants cover broadcast and
 * notification actions, preference keys, server paths, screen tags, and cache and ad timings. The
 * current playback queue lives in mCurrentData and mCurrentPosition; getCurrentData and
 * getCurrentPosition fall back to the copies saved in TinyDB when these are empty or unset.
 * getPreference creates one TinyDB on the application context the first time it is needed. Every
 * static field is shared across the process, so a write from one component is seen by all others.
 */
package com.cybevel.electroxd.extras;

import android.content.Intent;

import com.cybevel.electroxd.MainApplication;
import com.cybevel.electroxd.Pojo.Artist;
import com.cybevel.electroxd.Pojo.Song;

import java.util.ArrayList;

/**
 * Configuration class
 */
public class Config {

    /**
     * SERVER and BASE_URL are compile-time constants, so their text is inlined here even though
     * they are declared further down. Non-constant fields read at this point would still be null.
     */
    public static final String ADVERTISING_LIST_OWN = Config.SERVER+".ADVERTISING_LIST_OWN."+Config.BASE_URL+"vcache.admin";
    public static final String PLAYER_SERVICE_UPDATE = "com.cybevel.electroxd.UPDATE_PLAYER";
    public static final String PLAYER_SERVICE_FINISH = "com.cybevel.electroxd.END_PLAYER";
    public static final String PLAYER_BASE_SERVICE= "com.cybevel.electroxd.";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE= "com.cybevel.electroxd.action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_REFRESH_REPRO= "com.cybevel.electroxd.action.UPDATE_REPRO";

    // Current List Songs to Play
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";



    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";


    /**
     * An empty list means the queue is not loaded yet, and getCurrentData then reloads it from
     * preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<Song>();
    /**
     * -1 marks the position as not loaded yet; getCurrentPosition replaces it with the saved
     * value.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";




    public static final String PLAYER_LIST = "player_list";
    public static final String BASE_URL = "http://api.musicapp.example/";
    public static final String DOMAIN = "http://www.musicapp.example";
    public static final String SERVER = "musicapp.example";
    public static final String NOTIFICATION_PLAY = "com.cybevel.electroxd.notification.PLAY";
    public static final String NOTIFICATION_PAUSE = "com.cybevel.electroxd.notification.PAUSE";
    public static final String NOTIFICATION_PREVIOUS = "com.cybevel.electroxd.notification.PREVIOUS";
    public static final String NOTIFICATION_NEXT = "com.cybevel.electroxd.notification.NEXT";
    public static final String NOTIFICATION_CLOSE = "com.cybevel.electroxd.notification.CLOSE";
    public static String CURRENT_FRAGMENT;
    public static final String HOME = "HOME";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String SEARCH = "SEARCH";
    public static final String ALBUM = "ALBUM";
    public static final String GENRE = "GENRE";
    public static final String ARTIST = "ARTIST";
    public static final String OTHER = "OTHER";
    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String TOP_ARTISTS = "/artists-top.json";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String FULL_SEARCH = "/full-search.json";
    public static final String UPGRADE_URL = "/upgrade.admin";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String TOP_GENRES_URL = "/genres.json";
    public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String LIST_OTHERS_1 = "LIST_OTHERS_1";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String MORE_APP_LIST = "MORE_APP_LIST";
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";

    /* For loading artist image */
    public static final String CDN_DOMAIN = "http://cdn.musicapp.example/artists/";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static Artist CURRENT_ARTIST;

    public static final String BASENAME="electroxd";

    private static TinyDB Preference;
    public static int imageToLoad = 2;
    public static boolean ShowInterstitial = false;


    ///////////////////Cache Process
    public static final String CacheName = SERVER+"_CacheMN";
    public static final String CACHE_VERSION=BASE_URL+"vcache.admin";

    public static final String CacheExpireInterstitial = SERVER+"_CacheExpire";
    public static final String CacheExpireList= SERVER+"_CacheExpire_List";
    /**
     * This one is in hours, while the list cache duration below is in minutes.
     */
    public static final int cacheDurationInterstitial = 13;// In hours
    public static boolean GetExpireList=false;
    public static final int cacheMinDurationList = 360;// 6 Hours In minutes
    public static final int timeToLoadInterstitial=2*1000;


    public static final String BASE_PACKAGE_NAME =PLAYER_BASE_SERVICE;
    public static String SHOWBIGPLAYER = "showbigplayer";
    public static boolean playerServiceStarted = false;
    public static boolean playerShufleActive = false;


    public static Intent serviceIntent;

    // Helpers Var ////
    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";


    /////Interval Own Ads ////
    public static final int intervalAdOwnMin = 4*60; // 4hour in minutes (Set Time here)
    public static boolean availableOwnAds = true;
    public static final int intervalAdOwnMinWhenExit = 4*60; // 4hour in minutes (Set Time here)
    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;
    public static final int MinWidthDevice=480;



    /**
     * The first caller builds the TinyDB from the application context, and later calls reuse that
     * same instance.
     */
    public static TinyDB getPreference() {
        if (Preference == null) {
            Preference = new TinyDB(MainApplication.getAppContext());
        }
        return Preference;
    }


    public static ArrayList<Song> getCurrentData(){
        // mCurrentData is public, so it can be set to null from outside, and the null check covers
        // that. A null or empty list is replaced by the list saved under PLAYER_CURRENT_DATA,
        // which then serves later calls.
        if(mCurrentData==null || (mCurrentData!=null && mCurrentData.size()<=0)){ //If empty check olders current data
            mCurrentData =getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
        }
        return mCurrentData;
    }


    public static int getCurrentPosition(){

        // The saved index is read only while the field is negative, with 0 passed as the default
        // for PLAYER_CURRENT_POSITION.
        if(mCurrentPosition<0){
            mCurrentPosition =getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);
        }

        //in case the array has less position it use first
        if(mCurrentPosition>=getCurrentData().size()){
            mCurrentPosition = 0;
        }
        return mCurrentPosition;
    }

}
