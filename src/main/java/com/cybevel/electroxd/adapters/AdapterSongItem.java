/*
 * Binds a list of Song objects to RecyclerView rows, inflating custom_song_item for each row and
 * filling title, artist and image from the song at that position. Both kinds of tap go to the
 * ActivityMain given to the constructor. A row tap passes the whole list and the tapped index to
 * setSmallPlayer. The options icon passes only that row's song to showSongMenu. The list is stored
 * as given, not copied.
 */
package com.cybevel.electroxd.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybevel.electroxd.ActivityMain;
import com.cybevel.electroxd.Pojo.Song;
import com.cybevel.electroxd.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Defines the adapter for the songs list
 */
public class AdapterSongItem extends RecyclerView.Adapter<AdapterSongItem.SongViewHolder> {

    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;


    /**
     * Leaves mActivity unset, so rows only reach an activity when the two-argument constructor is
     * used.
     */
    public AdapterSongItem() {
    }

    public AdapterSongItem(ArrayList<Song> songs, ActivityMain activity) {
        mArrayList = songs;
        mActivity = activity;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView songTitle;
        public TextView songSubTitle;
        public SimpleDraweeView artistImage;
        public ImageView songOptions;
        public SongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_name);
            songSubTitle = itemView.findViewById(R.id.tv_artist_name);
            artistImage = itemView.findViewById(R.id.f_artist_image);
            songOptions = itemView.findViewById(R.id.iv_menu_options);

        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not at bind time, so the index matches
            // the row's current place in the list.
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_song_item, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        final Song song = mArrayList.get(position);
        holder.songTitle.setText(song.getSong());
        holder.songSubTitle.setText(song.getArtist());
        holder.artistImage.setImageURI(Uri.parse(song.getImage()));
        // A new listener is attached on every bind and replaces the one left on a recycled view.
        // The captured final song ties the menu to the item shown now.
        holder.songOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showSongMenu(song);

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, possible through the two-argument constructor, is reported as zero rows
        // instead of throwing.
        return mArrayList == null ? 0 : mArrayList.size();
    }

}
