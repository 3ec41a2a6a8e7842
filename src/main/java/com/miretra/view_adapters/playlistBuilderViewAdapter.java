/*
 * Shows the track list in the playlist builder, filtered by a search string, and lets the user add
 * or remove each track from the playlist being built. The displayed list is tracks_filtered, which
 * starts as the full title list from tracksListGenerator and is replaced by ItemFilter results.
 * Each bound row starts asyncLoadingViews, which maps the filtered title back to its real index
 * and reads artist, album, title and duration by that index. Added tracks are remembered by real
 * index in the static clicked list, which drives the row highlight and is cleared by
 * playlistViewAdapter when a new playlist is started.
 */
package com.miretra.view_adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.miretra.controller_playlist_builder.UserInterface_playlist_builder;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class playlistBuilderViewAdapter extends BaseAdapter implements Filterable {

    private String tag = "playlistBuilderAdapter TAG - ";
    private final Animations a = new Animations();
    private final Context context;
    private final LayoutInflater mInflater;
    private final interfaceClass inc;
    /**
     * Real track positions (indices into the full tracks list) that the user has added. It is
     * static, so the highlight outlasts filtering, row recycling and new adapter instances. Each
     * position appears at most once because adding checks contains first.
     */
    public static final ArrayList<Integer> clicked = new ArrayList<>();

    // Filter.
    private ArrayList<String> tracks_filtered = null;
    /**
     * Full, unfiltered title list that every filter pass searches. tracks_filtered is only the
     * subset currently displayed, and both begin as the same list.
     */
    private ArrayList<String> tracks_filtered_STATIC = null;

    private final ItemFilter mFilter = new ItemFilter();

    public playlistBuilderViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        inc = new interfaceClass(context);

        // Filter.
        tracks_filtered = tracksListGenerator.tracks_title_STATIC;
        tracks_filtered_STATIC = tracksListGenerator.tracks_title_STATIC;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing the query and each candidate with Locale.US makes the match
            // case-insensitive. An empty query is contained in every string, so it keeps all
            // titles.
            String filterString = constraint.toString().toLowerCase(Locale.US);
            FilterResults results = new FilterResults();

            // Titles and artists are read at the same index i, so these two static lists must have
            // the same length and order. A title is kept when either it or its artist contains the
            // query; for example, the query "beat" keeps a title whose artist is "The Beatles".
            List<String> list = tracks_filtered_STATIC;
            List<String> alist = tracksListGenerator.tracks_artist_STATIC;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);

            String filterableString;
            String filterableString_artist;

            for (int i = 0; i < count; i ++) {
                filterableString = list.get(i);
                filterableString_artist = alist.get(i);
                if (filterableString.toLowerCase(Locale.US).contains(filterString)
                        || filterableString_artist.toLowerCase(Locale.US).contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the displayed list is swapped and the
            // ListView notified here rather than in performFiltering, which runs on a worker
            // thread. The builder UI then receives the first remaining title; an empty result
            // leaves it unchanged.
            tracks_filtered = (ArrayList<String>)results.values;
            // Let the adapter know about the updated list
            notifyDataSetChanged();

            // Update main UI for first element
            if (tracks_filtered != null && tracks_filtered.size() > 0)
                UserInterface_playlist_builder.updateListView(tracks_filtered.get(0));
        }
    }

    @Override
    public int getCount() {
        // Count and items come from the filtered list, so positions passed to getView are
        // positions in the filtered results, not in the full track list.
        return tracks_filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks_filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the filtered position, so it changes whenever the filter changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Views are looked up once, when a row is first inflated, and cached in a ViewHolder
            // tag. Recycled rows reuse that holder and are rebound only by the async task.
            convertView = mInflater.inflate(R.layout.element_playlist_builder, parent, false);
            holder = new ViewHolder();

            // Row height is one sixth of the list height; for example, a 1200 px list gives 200 px
            // rows. It is set only at inflation, so recycled rows keep the height computed then.
            holder.track_element_size = (LinearLayout) convertView.findViewById(R.id.track_element_size);
            // Get the layout parameters
            ViewGroup.LayoutParams params = holder.track_element_size.getLayoutParams();
            // set element height so it will be exactly of some size. Height of entire tracklists screen / 6
            params.height = (parent.getHeight() / 6);
            holder.track_element_size.setLayoutParams(params);

            holder.mainLayout_track = (LinearLayout) convertView.findViewById(R.id.mainLayout_track);
            holder.artist_album_info = (TextView) convertView.findViewById(R.id.artist_album_info);
            holder.track_position = (TextView) convertView.findViewById(R.id.track_position);
            holder.text = (TextView) convertView.findViewById(R.id.track_name);
            holder.duration = (TextView) convertView.findViewById(R.id.track_duration);
            holder.track_element_background = (FrameLayout) convertView.findViewById(R.id.track_element_background);
            holder.addTrack = (TextView) convertView.findViewById(R.id.addTrackView);
            holder.removeTrack = (TextView) convertView.findViewById(R.id.removeTrackView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new task starts on every bind, including for recycled rows, and it rebinds the text
        // and all three click listeners for this position.
        new asyncLoadingViews(holder, position).execute();
        return convertView;
    }

    static class ViewHolder {
        LinearLayout mainLayout_track;
        LinearLayout track_element_size;
        TextView artist_album_info;
        TextView track_position;
        TextView text;
        TextView duration;
        FrameLayout track_element_background;
        TextView addTrack;
        TextView removeTrack;
    }

    /**
     * Runs in three steps. onPreExecute, on the UI thread, resolves realPos and sets the
     * highlight. doInBackground reads the track details by realPos. onPostExecute, on the UI
     * thread, writes them into the holder and binds the listeners.
     */
    private class asyncLoadingViews extends AsyncTask<Void, Void, Boolean> {
        final ViewHolder holder;
        int position = 0;
        int realPos = 0;

        public asyncLoadingViews(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        String artist_album = "";
        String trackName = "";
        String trackDuration = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fade the element in while its data is loaded asynchronously.
            a.alphaAnimation(0, 1, 200, holder.track_element_background);

            // Real position in the tracks list of the filtered track.
            realPos =  interfaceClass.getRealPosOfTrack(tracks_filtered.get(position));
            // realPos is ready before doInBackground reads it, because AsyncTask always runs
            // onPreExecute first. Setting the background here, before the text loads, replaces
            // whatever colour a recycled row had from its previous track.
            markAsAddedToPlaylistTrack(realPos, holder.track_element_background);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // When doInBackground returns false, the row keeps its previous text and listeners.
            if (result) {
                // Bind that data to the GUI (Graphic User Interface) - End Thread.
                holder.artist_album_info.setText("" + artist_album);
                // The displayed number is the 1-based index in the full list, so filtered rows
                // keep their original numbers; for example, realPos 41 shows "42".
                holder.track_position.setText("" + (realPos + 1));
                holder.text.setText("" + trackName);
                holder.duration.setText(context.getString(R.string.duration) + " " + trackDuration);

                // Manage click on an item in the List View. Bind / or rebind listener to custom (from structure) ViewGroup
                holder.mainLayout_track.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row click plays the track by its title, looked up again from realPos.
                        interfaceClass inf = new interfaceClass( playMusic.context );
                        inf.vibrateDevice();

                        // Play track clicked.
                        playMusic.muf.listItemClicked(interfaceClass.getTitleOfTrack(realPos));
                    }
                });

                // Manage click on an item in the List View. Bind / or rebind listener to custom ViewGroup.
                holder.addTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interfaceClass inf = new interfaceClass( playMusic.context );
                        inf.vibrateDevice();
                        a.alphaAnimation(0, 1, 400, holder.addTrack);

                        // The title goes to the builder's playlist first, and the highlight is
                        // then recomputed from clicked.
                        UserInterface_playlist_builder.addTrackToPlaylist(interfaceClass.getTitleOfTrack(realPos));
                        // Recorded once by real position so the highlight survives filtering and
                        // row recycling.
                        if (!clicked.contains(realPos)) clicked.add(realPos);

                        markAsAddedToPlaylistTrack(realPos, holder.track_element_background);
                    }
                });

                // Manage click on an item in the List View. Bind / or rebind listener to custom ViewGroup.
                holder.removeTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interfaceClass inf = new interfaceClass( playMusic.context );
                        inf.vibrateDevice();
                        a.alphaAnimation( 0, 1, 400, holder.removeTrack );

                        UserInterface_playlist_builder.removeTrackFromPlaylist(interfaceClass.getTitleOfTrack(realPos));
                        // Remove real position from help container so color will be back to non highlighted color.
                        for (int i = 0; i < clicked.size(); i ++) {
                            // Comparing the Integer element with the int realPos unboxes it, so
                            // this is a value match. Since adding never duplicates a position,
                            // removing the first match clears the position entirely.
                            if (clicked.get(i) == realPos) {
                                clicked.remove(i);
                                break;
                            }
                        }
                        markAsAddedToPlaylistTrack(realPos, holder.track_element_background);
                    }
                });
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean jobSuccess = true;

            // Skips a position that is no longer inside tracks_filtered, which happens when the
            // filter shrank the list between getView and this task running.
            if (position >= tracks_filtered.size()) {
                jobSuccess = false;
            } else {
                String artist = interfaceClass.getArtistOfTrack(realPos);
                String album = interfaceClass.getAlbumOfTrack(realPos);

                // The placeholder "<unknown>" for artist or album is replaced with the localised
                // unknown string.
                if (artist.equals("<unknown>"))
                    artist = context.getString(R.string.unknown);

                if (album.equals("<unknown>"))
                    album = context.getString(R.string.unknown);

                artist_album = artist + " - " + album;
                trackName = interfaceClass.getTitleOfTrack(realPos);
                // Duration is stored as a string in milliseconds. It is parsed and divided by 1000
                // before formatting; for example, "215000" becomes 215.0 seconds.
                trackDuration = inc.turnSecInToFormatedShit(Float.parseFloat(interfaceClass.getDurationOfTrack(realPos)) / 1000);
            }
            return jobSuccess;
        }
    }


    /**
     * marks colors of background of tracks user added to playlists.
     *
     * @param position - real position of the track in the tracks list.
     * @param v - colored layout.
     */
    private void markAsAddedToPlaylistTrack(int position, FrameLayout v) {
        // The final colour depends only on whether position is in clicked. Non-matching entries
        // set transparent, but a match sets the selected colour and returns, so a later match
        // overrides earlier transparent calls.
        if (v != null) {
            if (!clicked.isEmpty()) {
                for (int i = 0; i < clicked.size(); i ++) {
                    if (clicked.get(i) == position) {
                        v.setBackgroundColor(context.getResources().getColor(R.color.playlistBuilderSelectedTrackColor));
                        return;
                    }
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    @Override
    public Filter getFilter() {
        // The same ItemFilter instance is returned on every call.
        return mFilter;
    }
}
