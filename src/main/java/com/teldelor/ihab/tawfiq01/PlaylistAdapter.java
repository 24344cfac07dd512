/*
 * Feeds a list view from a Playlist. getCount and getItem read the playlist, getView fills a
 * reused or newly inflated row, and setPlaylist swaps the list and tells the view to redraw.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row (title and description) per track in playlist order.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this call the list view would keep the old row count and show stale rows.
        notifyDataSetChanged();
    }

    /**
     * A null playlist counts as zero rows, so the adapter can be created before any playlist is
     * loaded.
     */
    @Override
    public int getCount() { return playlist == null ? 0 : playlist.size(); }

    @Override
    public Object getItem(int position) { return playlist.getItem(position); }

    /**
     * The id is just the position, so a row's id changes whenever the playlist changes.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both text views are always set again. A new row is
        // inflated without attaching it to parent, since the list view attaches it itself.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }
}
