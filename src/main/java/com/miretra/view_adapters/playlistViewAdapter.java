/*
 * Lists playlists from the static lists in playListHandler (names, prefixes and image paths, all
 * indexed by position) and reacts to taps on them. Rows whose prefix equals the user-playlist
 * string get a layout with remove and edit buttons. Other rows use the plain layout, and position
 * 0 is treated as the entry that starts a new playlist. Each row starts asyncLoadingViews to
 * decode its icon, or to resolve a folder image to a content Uri, off the UI thread. Tapping
 * position 0 clears the builder's shared state and opens playlistBuilder; tapping any other row
 * passes its name and position to playListHandler.setPlaylist.
 */
package com.miretra.view_adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.playlistBuilder;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_playlist_builder.UserInterface_playlist_builder;
import com.miretra.initial_data_creators.playListHandler;
import com.miretra.mplayer.R;

import java.io.File;

public class playlistViewAdapter extends BaseAdapter implements Filterable {

    private String tag = "tracksViewAdapter TAG - ";
    private final Animations a = new Animations();
    private final Context context;
    private final LayoutInflater mInflater;


    public playlistViewAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Row count follows playlistNames. playlistPreNames and playlistImage are read at the same
        // positions, so all three lists must stay aligned.
        return playListHandler.playlistNames.size();
    }

    @Override
    public Object getItem(int position) {
        return playListHandler.playlistNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not distinguish playlists.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        ViewHolder holder;

        // User playlists get remove / edit buttons.
        if (playListHandler.playlistPreNames.get(position).equals(context.getString(R.string.userPlaylist))) {
            // A new row is inflated on every call and convertView is never reused, so a row of one
            // layout is never recycled into the other.
            view = mInflater.inflate( R.layout.element_playlist_listview_plus, parent, false );
            holder = new ViewHolder();

            // Outside layout - background of an entire listview element.
            holder.element_bg = (LinearLayout) view.findViewById(R.id.bg_current_playlist);

            // Get the layout parameters
            ViewGroup.LayoutParams params = holder.element_bg.getLayoutParams();
            // set element height so it will be exactly of some size. Height of entire playlists screen / 4
            params.height = parent.getHeight() / 4;
            // Row height is a quarter of the list height; for example, an 800 px list gives 200 px
            // rows.
            holder.element_bg.setLayoutParams(params);

            holder.mainLayout_playlist = (LinearLayout) view.findViewById(R.id.mainLayout_playlist);
            holder.playlistImage = (ImageView) view.findViewById(R.id.playlistImage);
            holder.playlist_pre_name = (TextView) view.findViewById(R.id.playlist_pre_name);
            holder.playlist_name = (TextView) view.findViewById(R.id.playlist_name);
            holder.playlist_total_tracks = (TextView) view.findViewById(R.id.playlist_total_tracks);
            holder.removePlaylist = (LinearLayout) view.findViewById(R.id.playlist_remove);
            holder.editPlaylist = (LinearLayout) view.findViewById(R.id.playlist_edit);

            view.setTag(holder);

            // Apply click event to each element of list view.
            holder.removePlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is delegated to playListHandler with both the name and the captured
                    // position, and freeToAnime on the player UI is then set true.
                    a.alphaAnimation( 0, 1, 400, holder.removePlaylist );
                    interfaceClass inf = new interfaceClass( playMusic.context );
                    inf.vibrateDevice();

                    // Clicked at a list view.
                    playListHandler.removePlaylist(playListHandler.playlistNames.get(position), position);
                    UserInterface_mplayer.freeToAnime = true;
                }
            });

            holder.editPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.alphaAnimation( 0, 1, 400, holder.editPlaylist );
                    interfaceClass inf = new interfaceClass( playMusic.context );
                    inf.vibrateDevice();

                    // Clicked at a list view.
                    Intent intent = new Intent( context, playlistBuilder.class );
                    // Editing opens playlistBuilder with editingPlaylist true, plus this row's
                    // position and name as extras. FLAG_ACTIVITY_NEW_TASK is required by Android
                    // when an Activity is started from a context that is not itself an Activity.
                    intent.putExtra( "editingPlaylist", true );
                    intent.putExtra( "position", position );
                    intent.putExtra( "nameOfPlaylist", playListHandler.playlistNames.get( position ) );
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    context.startActivity( intent );
                }
            });

            // Bind data.
            holder.playlist_pre_name.setText("" + playListHandler.playlistPreNames.get(position));
            holder.playlist_name.setText(playListHandler.playlistNames.get(position));
            // The track count shown comes from playListHandler.getPlaylistSize for this position.
            holder.playlist_total_tracks.setText(context.getString(R.string.tracks) + " " + playListHandler.getPlaylistSize(position));

            // The type string passed here selects which branch the task runs in both
            // doInBackground and onPostExecute.
            new asyncLoadingViews(holder, position, "UserPlaylist").execute();
        } else {
            view = mInflater.inflate( R.layout.element_playlist_listview, parent, false );
            holder = new ViewHolder();

            // Outside layout - background of an entire listview element.
            holder.element_bg = (LinearLayout) view.findViewById(R.id.bg_current_playlist);

            // Get the layout parameters
            ViewGroup.LayoutParams params = holder.element_bg.getLayoutParams();
            // set element height so it will be exactly of some size. Height of entire playlists screen / 4
            params.height = parent.getHeight() / 4;
            holder.element_bg.setLayoutParams(params);

            holder.mainLayout_playlist = (LinearLayout) view.findViewById(R.id.mainLayout_playlist);
            holder.playlistImage = (ImageView) view.findViewById(R.id.playlistImage);
            holder.playlist_pre_name = (TextView) view.findViewById(R.id.playlist_pre_name);
            holder.playlist_name = (TextView) view.findViewById(R.id.playlist_name);
            holder.playlist_total_tracks = (TextView) view.findViewById(R.id.playlist_total_tracks);

            view.setTag(holder);

            // Bind data.
            holder.playlist_pre_name.setText("" + playListHandler.playlistPreNames.get(position));
            holder.playlist_name.setText(playListHandler.playlistNames.get(position));

            // Position 0 in the plain layout is the create-new entry: it shows "-" instead of a
            // track count and gets the plus icon.
            if (position == 0) {
                holder.playlist_total_tracks.setText("-");
                new asyncLoadingViews(holder, position, "CreateNewPlaylist").execute();
            } else {
                holder.playlist_total_tracks.setText(context.getString(R.string.tracks) + " " + playListHandler.getPlaylistSize(position));
                new asyncLoadingViews(holder, position, "FolderPlaylist").execute();
            }
        }
        // Manage click on an item in the List View.
        // Apply click event to each element of list view.
        holder.mainLayout_playlist.setOnClickListener(new View.OnClickListener() {
            // The position check runs for both layouts, so whatever row sits at position 0 opens
            // the builder instead of selecting a playlist.
            @Override
            public void onClick(View v) {
                interfaceClass inf = new interfaceClass( playMusic.context );
                inf.vibrateDevice();

                // Clicked at a list view.
                if (position == 0) {
                    // Clear arrays.
                    if (playlistBuilderViewAdapter.clicked != null)
                        playlistBuilderViewAdapter.clicked.clear();

                    // Clearing the static clicked positions and playlistTracks before opening the
                    // builder starts it with no tracks marked or collected from an earlier
                    // session.
                    if (UserInterface_playlist_builder.playlistTracks != null)
                        UserInterface_playlist_builder.playlistTracks.clear();                 // Clear array of tracks added to new playlist.

                    Intent intent = new Intent(context, playlistBuilder.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // The name is read back from the row's TextView, which was set from
                    // playlistNames at this position.
                    playListHandler.setPlaylist(holder.playlist_name.getText().toString(), position);
                }
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered; callers of getFilter receive null.
        return null;
    }

    public static class ViewHolder {
        LinearLayout element_bg;
        LinearLayout mainLayout_playlist;
        ImageView playlistImage;
        TextView playlist_pre_name;
        TextView playlist_name;
        TextView playlist_total_tracks;
        LinearLayout removePlaylist;
        LinearLayout editPlaylist;
    }

    /**
     * The result string is the content Uri of a folder playlist's image, or null when there is
     * none. The Bitmap fields carry the decoded icon for the other two types from the worker
     * thread to onPostExecute.
     */
    private class asyncLoadingViews extends AsyncTask<Void, Void, String> {
        final ViewHolder holder;
        int position = 0;
        String TypeOfListViewElement = "";

        Bitmap CreateNewPlaylist = null;
        Bitmap UserPlaylistDef;
        Bitmap FolderPlaylistDef;

        public asyncLoadingViews(ViewHolder holder, int position, String TypeOfListViewElement) {
            this.holder = holder;
            this.position = position;
            this.TypeOfListViewElement = TypeOfListViewElement;
        }

        @Override
        protected void onPreExecute() {
            // The fade-in starts on the UI thread before the image work begins.
            super.onPreExecute();
            // Fade the element in while its image is loaded asynchronously.
            a.alphaAnimation( 0, 1, 400, holder.element_bg );
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cases match exactly the three strings passed from getView; any other value leaves
            // the image unchanged.
            switch (TypeOfListViewElement) {
                case "CreateNewPlaylist":
                    // Bind that data to the GUI (Graphic User Interface) - End Thread.
                    holder.playlistImage.setImageBitmap(CreateNewPlaylist);
                    break;
                case "UserPlaylist":
                    // Bind that data to the GUI (Graphic User Interface) - End Thread.
                    holder.playlistImage.setImageBitmap(UserPlaylistDef);

                    break;
                case "FolderPlaylist":
                    // Bind that data to the GUI (Graphic User Interface) - End Thread.
                    // If playlist does not have an image, bind default image.
                    if (result != null) {
                        // A non-null result is a content Uri string handed to
                        // interfaceClass.imageLoader. A null result, from an empty image path or a
                        // failed lookup, falls back to the default album image, decoded here on
                        // the UI thread.
                        interfaceClass.imageLoader.displayImage(result, holder.playlistImage);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.playlist_album_def_image);
                        holder.playlistImage.setImageBitmap( myBitmap );
                    }
                    break;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String STATIC_PATH_TO_EXTERNAL_MEMORY = null;

            switch (TypeOfListViewElement) {
                //  First option - just add icons - drawable.
                case "CreateNewPlaylist":
                    CreateNewPlaylist = BitmapFactory.decodeResource( context.getResources(), R.drawable.plus);
                    break;
                case "UserPlaylist":
                    UserPlaylistDef = BitmapFactory.decodeResource( context.getResources(), R.drawable.user);
                    break;
                case "FolderPlaylist":
                    // An empty path means the playlist has no image, so the result stays null.
                    if (!playListHandler.playlistImage.get(position).equals("")) {
                        File tempFile = new File(playListHandler.playlistImage.get(position));
                        try {
                            Uri externalContentUri = interfaceClass.getImageContentUri(context, tempFile);
                            STATIC_PATH_TO_EXTERNAL_MEMORY = externalContentUri.toString();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            return STATIC_PATH_TO_EXTERNAL_MEMORY;
        }
    }
}
