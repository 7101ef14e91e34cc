/*
 * Shows the remote player's playlist as a scrolling list and turns taps, context-menu choices,
 * drags and swipes into requests on mediaRemote, whose failures go to PlaylistCallback. The
 * adapter starts empty in onCreateView, and a playlist request is made when the player becomes
 * ready, changes, or the user refreshes. Removal, play and drag change the local rows or selection
 * at once and then send the matching request; moves and removals record the scroll fraction first.
 * The adapter picks one of three row layouts from a preference, and PrefChangeListener only flags
 * height changes, which onResume then applies. Each row's view holder turns raw touches on its
 * grabber into drag or swipe gestures on the shared itemTouchHelper.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.Analytics;
import app.listeners.ChildAddedWatcher;
import logging.ErrorLogger;
import app.model.PlaylistEntry;
import androidx.core.content.ContextCompat;
import app.playback.PlaybackState;
import app.settings.Settings2;
import app.touch.TouchAdapter;
import app.touch.TouchViewHolder;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.views.NoResultsView;
import com.google.android.material.snackbar.Snackbar;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends PlayerFragment {
    /**
     * Row shown as selected (regular typeface) when the adapter is first built; 0 is the first
     * row.
     */
    public static final int defaultIndex = 0;
    public final PrefChangeListener prefChangeListener = new PrefChangeListener();
    public Typeface regularTypeface = null;
    public Typeface lightTypeface = null;
    /**
     * Fraction of the list scrolled, restored from saved state in onCreate and recorded just
     * before each move or removal request; it stays null until one of those happens.
     */
    public Double scrollPosition = null;
    public FastScrollRecyclerView recyclerView = null;
    public CoordinatorLayout coordinatorLayout = null;
    public ItemTouchHelper itemTouchHelper = null;
    /**
     * Set by PrefChangeListener when the item-height preference changes, and cleared in onResume
     * once the adapter has switched layout.
     */
    public boolean itemHeightChanged = false;
    /**
     * One drawable per configured colour; onBindViewHolder picks one per row by folder index
     * modulo the array length.
     */
    public ColorDrawable[] folderIndicatorColors;
    public boolean refreshPending = false;
    public NoResultsView noResultsView = null;
    public Vibrator vibrator = null;
    public SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * True from the first onItemMove of a drag until onItemDrop.
     */
    public boolean dragInProgress = false;

    /**
     * Sends the row to the last index, so with 10 rows the item at 3 is moved to 9. The entry is
     * looked up before the try block, and a NullPointerException inside it is printed and
     * swallowed.
     */
    public static void moveItemToBottom(PlaylistFragment fragment, int selectedAdapterPosition) {
        PlaylistEntry entry;
        entry = fragment.getEntryAt(selectedAdapterPosition);
        try {
            PlaylistFragment.PlaylistAdapter adapter = (PlaylistFragment.PlaylistAdapter) fragment.recyclerView.getAdapter();
            if (adapter != null) {
                fragment.scrollPosition = fragment.getScrollPercentage();
                // The scroll fraction is recorded before the request, and the toast is shown even
                // when no adapter is attached.
                fragment.mediaRemote.moveItem(selectedAdapterPosition, adapter.getItemCount() - 1).exceptionally(new PlaylistCallback(fragment, 7));
            }
            fragment.getMainActivity().showToast(R.drawable.ic_playlist_movetobottom, entry.title);

        } catch (NullPointerException ignore) {
            ignore.printStackTrace();
        }
    }

    public static void playItem(PlaylistFragment fragment, int selectedAdapterPosition) {
        PlaylistFragment.PlaylistAdapter adapter;
        adapter = (PlaylistFragment.PlaylistAdapter) fragment.recyclerView.getAdapter();
        PlaylistEntry entry;
        try {
            entry = adapter.getItem(selectedAdapterPosition);
            // The highlight moves locally before the play request is sent, so the user sees the
            // new selection without waiting for the player.
            adapter.setSelectedPosition(selectedAdapterPosition);
            fragment.mediaRemote.playAt(selectedAdapterPosition).exceptionally(new PlaylistCallback(fragment, 4));
            fragment.getMainActivity().showToast(R.drawable.ic_media_play, entry.title);

        } catch (NullPointerException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Removal is routed through a confirmation dialog or straight to the undo snackbar, depending
     * on the confirm-removal preference.
     */
    public static void confirmRemoveItem(PlaylistFragment fragment, int selectedAdapterPosition) {
        PlaylistEntry entry;
        PlaylistFragment.PlaylistAdapter adapter;
        try {
            adapter = (PlaylistFragment.PlaylistAdapter) fragment.recyclerView.getAdapter();
            entry = adapter.getItem(selectedAdapterPosition);

            Settings2 settings = Settings2.instance;
            // The default for this preference is kept as a string in the settings and parsed to a
            // boolean here.
            if (settings.preferences.getBoolean(settings.keyPlaylistConfirmRemoval, Boolean.parseBoolean(settings.defaultPlaylistConfirmRemoval))) {
                // One listener object serves as both dialog buttons, and it carries the position
                // and entry needed to act on either answer.
                RemoveItemListener removeItemListener = new RemoveItemListener(fragment, selectedAdapterPosition, entry);
                DialogUtils.createConfirmDialog(
                        fragment.getActivity(),
                        fragment.getString(R.string.dlg_removeitem_title),
                        entry.title,
                        removeItemListener,
                        removeItemListener
                ).show();
            } else {
                // Without confirmation the row is removed at once, and the snackbar offers an
                // undo.
                fragment.showRemovedSnackbar(selectedAdapterPosition, entry);
            }

        } catch (NullPointerException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_playlist, viewGroup, false);

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is wired to a PlaylistCallback holding this fragment; onDestroyView
        // clears it again.
        swipeRefreshLayout.setOnRefreshListener(new PlaylistCallback(this, 0));

        recyclerView = v.findViewById(R.id.rv_playlist);
        coordinatorLayout = v.findViewById(R.id.coordinator_layout);
        noResultsView = v.findViewById(R.id.no_results_view);

        List<PlaylistEntry> items = new ArrayList<>();
        // The adapter starts with an empty list, so no rows appear until playlist data arrives.
        PlaylistFragment.PlaylistAdapter adapter = new PlaylistFragment.PlaylistAdapter(items, defaultIndex);

        ViewGroup viewGroup2 = recyclerView;
        PlaylistCallback callback = new PlaylistCallback(this, 6);
        int size = viewGroup2.getChildCount();
        // The watcher is built with the current child count, registered as the hierarchy listener,
        // then told the count once directly, so it sees the starting state as well as later child
        // changes.
        ChildAddedWatcher childAddedWatcher = new ChildAddedWatcher(callback, size);
        viewGroup2.setOnHierarchyChangeListener(childAddedWatcher);
        childAddedWatcher.onChildCountChanged(viewGroup2.getChildCount());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PlaylistFragment.PlaylistDivider(getActivity()));
        // Fixed size tells RecyclerView that adapter changes do not change the list view's own
        // size, so item changes do not force it to relayout itself.
        recyclerView.setHasFixedSize(true);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The height preference only sets a flag. The new layout is applied here, and every row
        // is rebound, so all rows take the new height.
        if (itemHeightChanged) {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            adapter.itemLayoutRes = adapter.getItemLayoutResId();
            adapter.notifyDataSetChanged();
            itemHeightChanged = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A restart with an already known player repeats the same load as first readiness, so the
        // list is fetched again on each start.
        if (mediaRemote != null) {
            onPlayerReady(mediaRemote);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mediaRemote != null) {
                // Any failure while refreshing the session id is logged with code -1 and not
                // rethrown, so onStop always completes.
                mediaRemote.refreshSessionId();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e.getMessage(), "FragmentPlaylist", "onStop", -1);
        }
    }

    @Override
    public void onPlayerReady(PlaybackState media) {
        // Without a live connection no request is made, and nothing here retries later.
        if (connection.isConnected()) {
            refreshPlaylistData();
        }
    }

    @Override
    public void onPlayerChanged(PlaybackState media, boolean serviceWasRestarted) {
        if (connection.isConnected()) {
            refreshPlaylistData();
        }
        // A new observer is added on each player change, with this fragment passed as the owner.
        media.playlistState().observe(this, new PlaylistCallback(this, 1));
    }

    /**
     * Builds one ColorDrawable per colour from the settings in the same order, so three colours
     * give three drawables. Any exception is logged and an empty array returned.
     */
    public final ColorDrawable[] createFolderIndicatorDrawables() {
        try {
            int colors[] = Settings2.instance.getFolderIndicatorColors();

            ColorDrawable[] drawables = new ColorDrawable[colors.length];
            for (int i = 0; i < colors.length; i++) {
                drawables[i] = new ColorDrawable(colors[i]);
            }

            return drawables;
        } catch (Exception e) {
            ErrorLogger.logException(e, "FragmentPlaylist", "getFolderIndicatorColorDrawables");
            return new ColorDrawable[]{};
        }
    }

    public final void refreshPlaylistData() {
        // Only starts the request; its failure is handed to a PlaylistCallback, and nothing here
        // waits for the result.
        mediaRemote.getPlaylist().exceptionally(new PlaylistCallback(this, 2));
    }

    /**
     * Divides the first fully visible position by the item count, so row 25 of 100 gives 0.25; the
     * logged value is this fraction. It returns 0 when no list view exists, a negative value when
     * no row is fully visible, and because the division is in doubles an empty list yields an
     * infinite or NaN value rather than an exception.
     */
    public final double getScrollPercentage() {
        double scrollPercentage = 0;
        int position, adapterCount;

        if (recyclerView != null) {
            adapterCount = recyclerView.getAdapter().getItemCount();

            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

            // -1 when no item is completely visible
            position = llm.findFirstCompletelyVisibleItemPosition();

            scrollPercentage = (double) position / (double) adapterCount;
        }

        Log.i("RecyclerView", "scroll percentage: " + scrollPercentage + "%");

        return scrollPercentage;
    }

    public final PlaylistEntry getEntryAt(int selectedAdapterPosition) {
        PlaylistAdapter adapter;
        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // Reads from the adapter's own list, so the position must match the local row order, which
        // a drag may already have changed.
        return adapter.getItem(selectedAdapterPosition);
    }

    /**
     * Manual refresh from the menu: the session id is renewed before the playlist is requested
     * again.
     */
    public final void refreshPlaylist() {
        // The refresh spinner is shown before the request starts, and it is hidden again if the
        // request throws.
        swipeRefreshLayout.setRefreshing(true);

        try {
            mediaRemote.refreshSessionId();
            refreshPlaylistData();
        } catch (Exception ignore) {
            ErrorLogger.logError(ignore.getMessage(), "FragmentPlaylist", "refreshPlaylist", -1);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The row is removed from the local list and animated out first, so it vanishes at once; the
     * scroll fraction is measured after that, then the server removal is sent with the same index.
     * With 10 rows, removing row 4 leaves 9 locally and asks the player to remove its item 4.
     */
    public final void removeItemFromList(int selectedAdapterPosition) {

        PlaylistAdapter adapter = (PlaylistFragment.PlaylistAdapter) recyclerView.getAdapter();
        adapter.items.remove(selectedAdapterPosition);
        adapter.notifyItemRemoved(selectedAdapterPosition);
        Analytics.logEvent("PLAYLIST_ITEM_REMOVED");

        scrollPosition = getScrollPercentage();
        mediaRemote.removeItem(selectedAdapterPosition).exceptionally(new PlaylistCallback(this, 8));
    }

    /**
     * The undo listener is given the removed position and entry, while the removal itself runs
     * immediately after the snackbar is shown rather than waiting for it to close.
     */
    public final void showRemovedSnackbar(int selectedAdapterPosition, PlaylistEntry entry) {
        String text = getString(R.string.text_item_removed);
        String actionText = getString(R.string.text_undo);
        Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG).setAction(actionText, new UndoListener(this, selectedAdapterPosition, entry)).show();
        removeItemFromList(selectedAdapterPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scroll fraction is restored only when there is saved state; otherwise it stays null.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getDouble("PLAYLIST_SCROLL_POSITION");
        }

        // The regular (bold) face marks the selected row's title, and the light face is used for
        // every other row.
        regularTypeface = Typeface.create(getResources().getString(R.string.typeface_regular),
                Typeface.BOLD);
        lightTypeface = Typeface.create( getResources().getString(R.string.typeface_light),
                Typeface.NORMAL);

        folderIndicatorColors = createFolderIndicatorDrawables();

        // Registered here and unregistered in onDestroy, so the listener lasts as long as the
        // fragment rather than its view.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).
                registerOnSharedPreferenceChangeListener(prefChangeListener);

        // Used only by the long-press runnable for its 50 ms vibration.
        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching the helper releases the old list view, so a new view can be attached later
        // without the old one.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = null;
        }

        if (swipeRefreshLayout != null) {
            // cancelPendingInputEvents exists only from API 19 (KITKAT), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                swipeRefreshLayout.cancelPendingInputEvents();
            }
            // Clearing the listener drops the PlaylistCallback that refers back to this fragment.
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        swipeRefreshLayout = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        // Only the refresh item is handled here; any other id returns false, so the activity or
        // another fragment may handle it.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshPlaylist();
                selected = true;
                break;
        }
        return selected;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The options menu holds a parent-directory item that this screen hides whenever the menu
        // is prepared.
        menu.findItem(R.id.menu_medialibrary_parentdir).setVisible(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current fraction under the key that onCreate reads back.
        outState.putDouble("PLAYLIST_SCROLL_POSITION", getScrollPercentage());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_playlist_listview, menu);
    }

    /**
     * Reserves a gap below every row equal to the divider drawable's intrinsic height, and draws
     * the divider into that gap for each visible child.
     */
    public class PlaylistDivider extends RecyclerView.ItemDecoration {

        public Drawable divider;
        public int dividerHeight;

        public PlaylistDivider(Context context) {
            divider = ContextCompat.getDrawable(context, R.drawable.divider_horizontal);
            dividerHeight = divider.getIntrinsicHeight();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so there is a gap after every row, including the
            // last, and none above the first.
            outRect.bottom = dividerHeight;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // A child whose bottom is at 120 with no bottom margin and a 2 px divider gets a
                // divider from y 120 to 122, spanning the parent's width inside its padding.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + dividerHeight;

                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Holds the local copy of the playlist, the selected row and the current row layout, and
     * applies drag, drop and swipe results from the touch helper to both the rows and the player.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter
            implements TouchAdapter {
        public final boolean showSubtitle;
        public final PlaylistFragment fragment = PlaylistFragment.this;
        public List<PlaylistEntry> items;
        public int selectedPosition = 0;
        /**
         * Layout used for new rows, and also returned as the view type.
         */
        public int itemLayoutRes;

        public PlaylistAdapter(List<PlaylistEntry> entryList, int defaultIndex) {
            Settings2 settings = Settings2.instance;
            // The filename setting is read once here, so a later change shows only when a new
            // adapter is built.
            this.showSubtitle = settings.preferences.getBoolean(settings.keyShowPlaylistFilename, Boolean.parseBoolean(settings.defaultPlaylistShowFilename));
            this.items = entryList;
            this.selectedPosition = defaultIndex;
            this.itemLayoutRes = getItemLayoutResId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
            // Numbers are one-based: position 0 shows "1".
            PlaylistEntry entry = items.get(position);

            /* Item Number */
            viewHolder.numberView.setText(Integer.toString(position + 1));
            /* Item Title */
            viewHolder.titleView.setText(entry.title);
            /* Subtitle / Filename */
            if (viewHolder.filenameView != null) { viewHolder.filenameView.setText(entry.path); }
            /* Item Folder Indicator */
            viewHolder.folderIndicator.setBackground(folderIndicatorColors[entry.folderIndex % folderIndicatorColors.length]);
            /* Selected item Typeface Style */
            viewHolder.titleView.setTypeface((position == selectedPosition) ? regularTypeface : lightTypeface);
            /* Filename visibility */
            if (viewHolder.filenameView != null) {
                // The filename view is missing from some layouts, in which case findViewById gave
                // null and this block is skipped.
                if (this.showSubtitle) {
                    viewHolder.filenameView.setText(entry.path);
                    viewHolder.filenameView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.filenameView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Every new row uses the current layout; onResume updates itemLayoutRes before
            // rebinding all rows.
            View view = inflater.inflate(itemLayoutRes, parent, false);

            return new PlaylistViewHolder(view);
        }

        /**
         * Reads the stored height value and compares it, ignoring case, with the small, medium and
         * large keys in turn; any other value, including an unknown one, falls back to the medium
         * layout.
         */
        public final int getItemLayoutResId() {
            int layout;
            Settings2 settings = Settings2.instance;

            if (settings.context.getString(R.string.pref_key_playlistitemheight_small)
                    .equalsIgnoreCase(settings.preferences.getString(settings.keyPlaylistItemHeight, settings.defaultPlaylistItemHeight))) {
                layout = R.layout.playlist_item_small;
            } else if (settings.context.getString(R.string.pref_key_playlistitemheight_medium)
                    .equalsIgnoreCase(settings.preferences.getString(settings.keyPlaylistItemHeight, settings.defaultPlaylistItemHeight))) {
                layout = R.layout.playlist_item_medium;
            } else if (settings.context.getString(R.string.pref_key_playlistitemheight_large)
                    .equalsIgnoreCase(settings.preferences.getString(settings.keyPlaylistItemHeight, settings.defaultPlaylistItemHeight))) {
                layout = R.layout.playlist_item_large;
            } else {
                layout = R.layout.playlist_item_medium;
            }

            return layout;
        }

        public void setSelectedPosition(int newSelectedPosition) {
            int oldSelectedPosition = selectedPosition;
            // Nothing is rebound when the selection stays the same. Moving from 2 to 5 rebinds
            // rows 2 and 5, so their title typefaces swap.
            boolean mustNotify = (oldSelectedPosition != newSelectedPosition);
            selectedPosition = newSelectedPosition;

            if (mustNotify) {
                notifyItemChanged(oldSelectedPosition);
                notifyItemChanged(newSelectedPosition);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so an id follows the slot, not the entry.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Because the layout id is the view type, RecyclerView pools holders per layout, and
            // holders built with an old height layout are not reused for rows of the new type.
            return this.itemLayoutRes;
        }

        public PlaylistEntry getItem(int position) {
            return items.get(position);
        }

        @Override
        public void onItemMove(int from, int to) {
            // Playlist pages that arrive while the row is held are dropped (see PlaylistCallback).
            fragment.dragInProgress = true;
            // Removing and reinserting shifts the rows in between: moving 1 to 3 in [A,B,C,D]
            // gives [A,C,D,B].
            items.add(to, items.remove(from));
            notifyItemMoved(from, to);
        }

        @Override
        public void onItemDismiss(int position) {
            // A swipe-dismiss goes through the same confirmation path as the context menu's remove
            // item.
            confirmRemoveItem(fragment, position);
        }

        @Override
        public void onItemDrop(int from, int to) {
            fragment.dragInProgress = false;
            // One server move is sent per gesture, using the positions this method receives, and a
            // drop on the starting spot sends nothing. The scroll fraction is recorded before the
            // request.
            if (from != to) {
                fragment.scrollPosition = fragment.getScrollPercentage();
                fragment.mediaRemote.moveItem(from, to).exceptionally(new PlaylistCallback(fragment, 5));
            }
        }

        /**
         * Binds one row's views and turns touches, taps and context-menu picks on that row into
         * playlist actions.
         */
        public class PlaylistViewHolder extends RecyclerView.ViewHolder
                implements View.OnCreateContextMenuListener,
                MenuItem.OnMenuItemClickListener,
                View.OnClickListener,
                TouchViewHolder {
            public final PlaylistAdapter adapter = PlaylistAdapter.this;
            public final TextView numberView;
            public final TextView titleView;
            public final TextView filenameView;
            public final View grabber;
            public final View folderIndicator;
            public Drawable savedBackground = null;

            public boolean wasDragged = false;
            public final Handler longPressHandler = new Handler();
            /**
             * Runs 500 ms after a press on the grabber that has not yet moved past the threshold:
             * it lets the parent intercept again, starts a swipe, marks the gesture as started so
             * later moves do not start another, and vibrates for 50 ms.
             */
            public final Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    /* Start swiping this item */
                    grabber.getParent().requestDisallowInterceptTouchEvent(false);
                    PlaylistFragment.this.itemTouchHelper.startSwipe(PlaylistViewHolder.this);
                    wasDragged = true;

                    Vibrator vibe = PlaylistFragment.this.vibrator;
                    vibe.vibrate(50);
                }
            };

            @Override
            public void onItemSelected() {
                // The row's background is kept here so onItemClear can put it back after the
                // highlight.
                savedBackground = itemView.getBackground();
                Context context = PlaylistFragment.this.getContext();
                int colour = ContextCompat.getColor(context, R.color.playlist_item_selected);
                itemView.setBackgroundColor(colour);
            }

            @Override
            public void onItemClear() {
                itemView.setBackground(savedBackground);
                savedBackground = null;
            }

            public PlaylistViewHolder(View itemView) {
                super(itemView);
                numberView = itemView.findViewById(R.id.textview_playlistitem_number);
                titleView = itemView.findViewById(R.id.textview_playlistitem_title);
                filenameView = itemView.findViewById(R.id.textview_playlistitem_filename);
                grabber = itemView.findViewById(R.id.grabber);
                View swiper = itemView.findViewById(R.id.swiper);
                folderIndicator = itemView.findViewById(R.id.playlistitem_folder_indicator);

                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
                // Touches on the swiper view are handled by SwipeTouchListener, separate from the
                // grabber logic below.
                swiper.setOnTouchListener(new SwipeTouchListener(this));

                grabber.setOnTouchListener(new View.OnTouchListener() {
                    float startX = 0;
                    float startY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // Each press on the grabber schedules the long press, records its
                            // start point and resets wasDragged for the new gesture.
                            longPressHandler.postDelayed(longPressRunnable, 500);
                            startX = event.getX();
                            startY = event.getY();
                            wasDragged = false;
                            handled = true;

                            // allow Drag-n-Drop
                            grabber.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Lifting or cancelling before 500 ms removes the pending long press, so
                        // it never fires.
                        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL ||
                                event.getActionMasked() == MotionEvent.ACTION_UP) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                        }
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            float x = event.getX();
                            float y = event.getY();

                            float deltaX = Math.abs(x - startX);
                            float deltaY = Math.abs(y - startY);

                            if (!wasDragged) {
                                // Movement beyond 8 pixels on either axis decides the gesture and
                                // hands interception back to the parent. With dx 3 and dy 10 the
                                // vertical move wins and a drag starts; with dx 12 and dy 5 a
                                // swipe starts; equal distances start a drag.
                                if (Math.max(deltaX, deltaY) > 8) {
                                    longPressHandler.removeCallbacks(longPressRunnable);
                                    grabber.getParent().
                                            requestDisallowInterceptTouchEvent(false);

                                    if (deltaY >= deltaX) {
                                        /* Drag-n-Drop for this item */
                                        PlaylistFragment.this.itemTouchHelper.startDrag(PlaylistViewHolder.this);
                                    } else {
                                        /* Swipe this item */
                                        PlaylistFragment.this.itemTouchHelper.startSwipe(PlaylistViewHolder.this);
                                    }
                                    // Marking the gesture as started keeps later move events of
                                    // the same press from starting another drag or swipe.
                                    wasDragged = true;
                                }
                            }
                            handled = true;
                        }
                        // Down and move events are consumed; up and cancel return false.
                        return handled;
                    }
                });
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MenuInflater inflater = PlaylistFragment.this.getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_playlist_listview, menu);

                TextView textView = (TextView) v.findViewById(R.id.textview_playlistitem_title);
                // The menu header shows the title text of the row that was pressed.
                PlaylistFragment.this.setContextMenuHeader(menu, R.drawable.header_bg_playlist_dialog, textView.getText().toString());

                int itemCount = menu.size();
                // Every menu item is routed to this holder, so the click handler can use this
                // row's adapter position.
                for (int i = 0; i < itemCount; i++) {
                    MenuItem item = menu.getItem(i);
                    item.setOnMenuItemClickListener(this);
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    PlaylistFragment fragment = PlaylistFragment.this;
                    PlaylistAdapter adapter = (PlaylistFragment.PlaylistAdapter) fragment.recyclerView.getAdapter();
                    // The position is read at click time, so it reflects where this row is now.
                    int selectedAdapterPosition = getAdapterPosition();

                    switch (item.getItemId()) {
                        case R.id.menu_playlist_remove:
                            confirmRemoveItem(fragment, selectedAdapterPosition);
                            break;
                        case R.id.menu_playlist_playnow:
                            playItem(fragment, selectedAdapterPosition);
                            break;
                        case R.id.menu_playlist_viewinfolder:
                            PlaylistEntry entry = fragment.getEntryAt(selectedAdapterPosition);
                            // The folder is the path up to the last backslash, so "C:\Music\a.mp3"
                            // gives "C:\Music". A path with no backslash makes substring(0, -1)
                            // throw, and the outer catch logs it.
                            int split = entry.path.lastIndexOf('\\');
                            fragment.viewInFolder(entry.path.substring(0, split));
                            break;
                        case R.id.menu_playlist_movetobottom:
                            moveItemToBottom(fragment, selectedAdapterPosition);
                            break;
                        case R.id.menu_playlist_movetotop:
                            entry = fragment.getEntryAt(selectedAdapterPosition);
                            try {
                                fragment.scrollPosition = fragment.getScrollPercentage();
                                // Moves the row to index 0 after recording the scroll fraction,
                                // then shows a toast with its title.
                                fragment.mediaRemote.moveItem(selectedAdapterPosition, 0).exceptionally(new PlaylistCallback(fragment, 3));
                                fragment.getMainActivity().showToast(R.drawable.ic_playlist_movetotop, entry.title);

                            } catch (NullPointerException ignore) {
                                ignore.printStackTrace();
                            }
                            break;
                        case R.id.menu_playlist_downloadtodevice:
                            // Download and stream failures are logged under their own method
                            // names, and the menu still closes normally.
                            entry = adapter.getItem(selectedAdapterPosition);
                            try {
                                fragment.downloadToDevice(entry.path);
                            } catch (Exception ignore) {
                                ErrorLogger.logError(ignore.getMessage(), "FragmentPlaylist", "downloadToDeviceFromPlayListEntry", -1);
                            }
                            break;
                        case R.id.menu_playlist_streamtodevice:
                            entry = adapter.getItem(selectedAdapterPosition);
                            try {
                                fragment.streamToDevice(entry.path);
                            } catch (Exception ignore) {
                                ErrorLogger.logError(ignore.getMessage(), "FragmentPlaylist", "streamToDeviceFromPlayListEntry", -1);
                            }
                            break;
                    }
                } catch (Exception ignore) {
                    // Any other exception from these actions is logged here instead of reaching
                    // the menu.
                    ErrorLogger.logError(ignore.getMessage(), "FragmentPlaylist.PlaylistRecyclerAdapter.ViewHolder", "onMenuItemClick", -1);
                }
                // Always returns true, so the click counts as handled even when the action failed.
                return true;
            }

            @Override
            public void onClick(View v) {
                // A tap on the row plays it, through the same path as the menu's play-now item.
                playItem(PlaylistFragment.this, getAdapterPosition());
            }
        }
    }

    /**
     * Reacts to changes in the default shared preferences for as long as the fragment exists,
     * between onCreate and onDestroy.
     */
    public class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            try {
                // getString throws IllegalStateException when the fragment is not attached, which
                // the catch below logs.
                if (key.equalsIgnoreCase(getString(R.string.pref_key_playlistitemheight))) {
                    // This rebinds rows with the old layout; the layout switch happens in
                    // onResume, which sees the flag.
                    itemHeightChanged = true;
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else if (key.equalsIgnoreCase(getString(R.string.pref_key_playlistfolderindicatorcolorscheme))) {
                    // No rows are rebound here, so the new colours appear as rows are bound again.
                    folderIndicatorColors = createFolderIndicatorDrawables();
                }
            } catch (IllegalStateException ignore) {
                ErrorLogger.logException(ignore, "PrefChangeListener", "onSharedPreferenceChanged");
            }
        }
    }
}
