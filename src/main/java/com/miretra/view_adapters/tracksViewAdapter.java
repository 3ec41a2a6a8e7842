/*
 * Shows tracks in a ListView from the shared static list tracksListGenerator.tracks_filtered,
 * which getCount, getItem and each row's background task read by position. getView inflates or
 * reuses a row and keeps its child views in a ViewHolder. It then starts an asyncLoadingViews
 * task, which looks up artist, album, title, duration and play count off the UI thread and writes
 * them into the row afterwards. ItemFilter builds a new list from
 * tracksListGenerator.tracks_title, swaps it into tracks_filtered, refreshes the list and passes
 * the first match to UserInterface_mplayer. Tapping a row hands its title to playMusic.muf, and
 * tapping its queue label adds the title to the player queue.
 */
package com.miretra.view_adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.database.PlayedTrackObject;
import com.miretra.database.PlayedTracksDataBase;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class tracksViewAdapter extends BaseAdapter implements Filterable {

    private String tag = "tracksViewAdapter TAG - ";
    /**
     * A single filter instance is kept, so getFilter returns the same object on every call.
     */
    private final ItemFilter mFilter = new ItemFilter();
    private final Context context;

    private final LayoutInflater mInflater;
    private final Animations animations = new Animations();
    /**
     * This instance is used only for duration formatting; the other interfaceClass helpers are
     * called statically.
     */
    private final interfaceClass inc;

    public tracksViewAdapter(Context context) {

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.inc = new interfaceClass(context);

    }

    /**
     * Rows are counted from the filtered list, not the full library, so the list shrinks after a
     * search.
     */
    public int getCount() {
        return tracksListGenerator.tracks_filtered.size();
    }

    public Object getItem(int position) {

        return tracksListGenerator.tracks_filtered.get(position);
    }

    /**
     * The id is just the row position, so it changes whenever the filter rebuilds the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        // A row is inflated only when the ListView has no view to recycle. Otherwise the holder
        // stored in the view's tag is reused, which skips the lookups and the height setup.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.element_track_listview, parent, false);
            holder = new ViewHolder();

            holder.track_element_size = (LinearLayout) convertView.findViewById(R.id.track_element_size);

            ViewGroup.LayoutParams params = holder.track_element_size.getLayoutParams();

            // Each row takes a quarter of the list height
            params.height = parent.getHeight() / 4;
            holder.track_element_size.setLayoutParams(params);

            holder.mainLayout_track = (LinearLayout) convertView.findViewById(R.id.mainLayout_track);

            holder.artist_album_info = (TextView) convertView.findViewById(R.id.artist_album_info);
            holder.track_position = (TextView) convertView.findViewById(R.id.track_position);
            holder.text = (TextView) convertView.findViewById(R.id.track_name);
            holder.duration = (TextView) convertView.findViewById(R.id.track_duration);
            holder.track_played_count = (TextView) convertView.findViewById(R.id.track_played_count);
            holder.track_que = (TextView) convertView.findViewById(R.id.queTrackView);
            holder.track_element_background = (FrameLayout) convertView.findViewById(R.id.track_element_background);

            // Storing the holder in the tag is what lets the else branch below get it back.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // The view is returned at once with whatever text it held before, and the task overwrites
        // that text when it finishes.
        new asyncLoadingViews(holder, position).execute();
        return (convertView);

    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Each task captures one holder and one position. doInBackground fills the string fields, and
     * onPostExecute copies them into the holder only when doInBackground returned true.
     */
    private class asyncLoadingViews extends AsyncTask<Void, Void, Boolean> {

        int position = 0;
        int realPos = 0;
        String artist_album = "";
        String trackName = "";
        String trackDuration = "";
        String trackQue = "";
        String playCounts = "";
        final ViewHolder holder;

        public asyncLoadingViews(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the lookup, so the background animation restarts
            // every time a row is bound.
            animations.alphaAnimation(0, 1, 200, holder.track_element_background);

        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                holder.artist_album_info.setText("" + artist_album);
                // Positions are shown one-based, so position 0 appears as 1.
                holder.track_position.setText("" + (position + 1));
                holder.text.setText("" + trackName);
                holder.duration.setText(context.getString(R.string.duration) + " " + trackDuration);
                holder.track_que.setText("" + trackQue);
                holder.track_played_count.setText(context.getString(R.string.playcounts) + " " + playCounts);

                holder.mainLayout_track.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The title is read from the filtered list when the row is tapped, so the
                        // title at that position at tap time is the one played.
                        playMusic.muf.listItemClicked(tracksListGenerator.tracks_filtered.get(position));

                    }
                });

                holder.track_que.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        UserInterface_mplayer.mediaPlayer.queTrack(trackName);
                        new interfaceClass(playMusic.context).vibrateDevice();
                        // After queuing, the label shows the queue length; for example, it shows
                        // (3) when this track makes three queued.
                        holder.track_que.setText(context.getString(R.string.que_track) + " (" + UserInterface_mplayer.mediaPlayer.queTracksList.size() + ")");

                    }
                });

                // Show the queue position if this track is already queued
                if (UserInterface_mplayer.mediaPlayer != null && UserInterface_mplayer.mediaPlayer.queTracksList != null) {
                    for (int i = 0; i < UserInterface_mplayer.mediaPlayer.queTracksList.size(); i++) {

                        // The loop does not break, so if a title occurs more than once, the last
                        // match sets the label. A title at index 2 shows (3).
                        if (trackName.equals(UserInterface_mplayer.mediaPlayer.queTracksList.get(i)))
                            holder.track_que.setText(context.getString(R.string.que_track) + " (" + (i+1) + ")");

                    }
                }

            }

        }


        @Override
        protected Boolean doInBackground(Void... params) {

            // The filter may shrink the list between getView and this check. Returning false
            // leaves the row as it was. The filter swaps in a new list on the UI thread, so the
            // check and the read use the one list read here.
            ArrayList<String> filtered = tracksListGenerator.tracks_filtered;
            if (position < filtered.size()) {


                // realPos maps the title back to its index in the whole library, and the artist,
                // album, title and duration helpers all take that index.
                realPos = interfaceClass.getRealPosOfTrack(filtered.get(position));

                String artist = interfaceClass.getArtistOfTrack(realPos);
                String album = interfaceClass.getAlbumOfTrack(realPos);

                // A literal <unknown> value is replaced with the localized unknown string.
                if (artist.equals("<unknown>"))
                    artist = context.getString(R.string.unknown);
                if (album.equals("<unknown>"))
                    album = context.getString(R.string.unknown);


                artist_album = artist + " - " + album;


                trackName = interfaceClass.getTitleOfTrack(realPos);

                try {
                    // The stored duration is parsed as a number and divided by 1000 before
                    // formatting; for example, 185000 becomes 185.0. A NullPointerException falls
                    // back to 00:00.
                    trackDuration = "" + inc.turnSecInToFormatedShit(Float.parseFloat(interfaceClass.getDurationOfTrack(realPos)) / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    trackDuration = "00:00";
                }


                trackQue = context.getString(R.string.que_track);


                // The played-tracks database is opened and closed each time a row is bound, and
                // all its records are read to find this one title.
                PlayedTracksDataBase tracks_db = new PlayedTracksDataBase(context);

                tracks_db.openDB();
                List<PlayedTrackObject> tracks = tracks_db.getAllTracks();

                tracks_db.closeDB();
                boolean foundIt = false;
                // The first record whose name equals the title supplies the play count. If no
                // record matches, the label shows the not-available string.
                for (int i = 0; i < tracks.size(); i++) {


                    if (tracks.get(i).getName().equals("" + trackName)) {

                        playCounts = tracks.get(i).getTimesPlayed();
                        foundIt = true;
                        break;
                    }
                }

                if (!foundIt)
                    playCounts = context.getString(R.string.not_avb);


                return true;

            } else {
                return false;
            }

        }

    }


    /**
     * Holds a row's child views so that recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {

        LinearLayout track_element_size;
        TextView artist_album_info;
        TextView track_position;
        TextView text;
        TextView duration;
        TextView track_que;
        TextView track_played_count;
        LinearLayout mainLayout_track;
        FrameLayout track_element_background;

    }


    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching ignores case: the query and both fields are lower-cased with Locale.US, so
            // the query Beat becomes beat and matches the title Beat It.
            String filterString = constraint.toString().toLowerCase(Locale.US);

            FilterResults results = new FilterResults();

            // Filtering starts from tracks_title each time, not from the current filtered list, so
            // every query searches the full source list.
            List<String> list = tracksListGenerator.tracks_title;

            final int count = list.size();
            // The list is sized to the source count, which is the most entries it can hold.
            final ArrayList<String> nlist = new ArrayList<String>(count);

            String filterableString;
            String filterableString_artist;

            // Match the query against both title and artist
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // The artist is found through the title's place in the whole library, since the
                // shown list may be a playlist.
                filterableString_artist = interfaceClass.getArtistOfTrack(interfaceClass.getRealPosOfTrack(filterableString));


                boolean filter_title = filterableString.toLowerCase(Locale.US).contains(filterString);
                boolean filter_artist = filterableString_artist.toLowerCase(Locale.US).contains(filterString);

                if (filter_title || filter_artist)
                    nlist.add(filterableString);
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // This runs on the UI thread. The new list replaces tracks_filtered as a whole, and
            // notifyDataSetChanged then makes getCount and getView read it.
            tracksListGenerator.tracks_filtered = (ArrayList<String>) results.values;
            notifyDataSetChanged();

            // With at least one match, the first filtered title goes to
            // UserInterface_mplayer.updateListView; an empty result skips that call.
            if (tracksListGenerator.tracks_filtered.size() > 0) {
                UserInterface_mplayer.updateListView(tracksListGenerator.tracks_filtered.get(0));
            }

        }

    }

}
