package com.ixlerel.dev467279.app682910;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a player screen's playlist, one per track, inflated from the screen's row layout
 * (ids row_title, row_description, row_current, row_state). A row shows the track's title and
 * description, marks the playlist's current track and shows the track's offline-cache state. A
 * tap goes to the ItemClickListener. A long press opens a context menu: the screen's own items
 * (ItemContextMenuListener), then the cache and playback groups 11-19 the screens handle in
 * onContextItemSelected, each with the row position as item id.
 * <p>
 * The cache states are those of the screen's cache map: a screen bound to AudioCacheService
 * switches it to its own index file "<Screen>_cache.dat", under which the service registers the
 * map it keeps (AudioCacheService.getCacheMap). Each STATUS_CHANGE broadcast of the service
 * redraws the rows.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /**
     * Told which row was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fills the context menu of a row before the adapter adds its groups.
     */
    public interface ItemContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ItemContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    private final String cacheFileName;
    private Playlist playlist;

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    };

    /**
     * Listens to the cache while the list is in a window.
     */
    private final View.OnAttachStateChangeListener windowListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev467279.app682910.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
        }
    };

    public PlaylistAdapter(Context context, ItemClickListener clickListener,
                           ItemContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
        this.cacheFileName = context.getClass().getSimpleName() + "_cache.dat";
    }

    /**
     * The track of the row, or null when there is none.
     */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    /**
     * Shows another playlist (or another copy of it) in the same rows.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        holder.current.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        final int state = stateLabel(cacheItem(item));
        holder.state.setText(state != 0 ? context.getString(state) : "");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnAttachStateChangeListener(windowListener);
        if (ViewCompat.isAttachedToWindow(recyclerView)) {
            windowListener.onViewAttachedToWindow(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnAttachStateChangeListener(windowListener);
        windowListener.onViewDetachedFromWindow(recyclerView);
    }

    /**
     * The track's entry in the screen's cache map; an empty entry when the map or the track is
     * not known.
     */
    private CacheItem cacheItem(AudioItem item) {
        final AudioCacheMap map = AudioCacheService.getCacheMap(cacheFileName);
        return map != null ? map.getItem(item.uri) : CacheItem.empty();
    }

    /**
     * The mark of a cache entry: kept offline, or on its way there; 0 for none.
     */
    private static int stateLabel(CacheItem cacheItem) {
        if (cacheItem.cached) {
            return R.string.cache_state_offline;
        }
        switch (cacheItem.state) {
            case QUEUED:
                return R.string.cache_state_queued;
            case DOWNLOADING:
                return R.string.cache_state_downloading;
            case ERROR:
                return R.string.cache_state_error;
            default:
                return 0;
        }
    }

    /**
     * Adds the groups that fit the row: play (14) on another row, pause (16), stop (17) and reset
     * position (18) on the current row; for a downloadable track that is not a live stream,
     * delete the offline copy (19) when it is kept, cancel (13) while it is queued or downloading,
     * else download and play (11) and make available offline (12).
     */
    private void addGroups(ContextMenu menu, int position) {
        final AudioItem item = getItem(position);
        if (item == null) {
            return;
        }
        if (playlist.isCurrentIndex(position)) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            menu.add(18, position, 0, R.string.audio_context_menu_reset_position);
        } else {
            menu.add(14, position, 0, R.string.audio_context_menu_play);
        }
        if (item.isDownloadable() && !item.type.isLiveStream()) {
            final CacheItem cacheItem = cacheItem(item);
            if (cacheItem.cached) {
                menu.add(19, position, 0, R.string.audio_context_menu_delete_offline);
            } else if (cacheItem.state == CacheItem.CacheState.QUEUED
                    || cacheItem.state == CacheItem.CacheState.DOWNLOADING) {
                menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            } else {
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, position, 0, R.string.audio_context_menu_make_offline);
            }
        }
    }

    /**
     * One row's views; the row passes taps and long presses on with its position.
     */
    final class RowHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView description;
        final View current;
        final TextView state;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
            current = itemView.findViewById(R.id.row_current);
            state = (TextView) itemView.findViewById(R.id.row_state);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    final int position = getAdapterPosition();
                    contextMenuListener.onCreateItemContextMenu(menu, position);
                    addGroups(menu, position);
                }
            });
        }
    }
}
