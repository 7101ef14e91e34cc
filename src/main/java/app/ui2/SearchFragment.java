/*
 * Shows library search results in a list with a long-press context menu. doSearch reads the
 * exact-search and folders-only preferences and calls player.search, handing results and failures
 * to SearchCallback. Unless exact search is on, it first turns every word into a prefix match.
 * With no player yet, the query is kept in pendingQuery and replayed by onPlayerChanged. Context
 * items can stream, download, play or enqueue an entry, and folders lose the stream and download
 * items. SearchAdapter draws each MediaEntry with a 1-based number, a name styled by type and an
 * optional path.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolio.ampwifi.R;
import app.settings.Settings2;
import java.util.List;
import java.util.Vector;
import logging.ErrorLogger;
import app.model.MediaEntry;
import app.playback.PlaybackState;
import validation.HostValidator;

public class SearchFragment extends PlayerFragment {

  /**
   * Placeholder text color until the SearchAdapter constructor reads the layout's real default.
   */
  public static final int NONE = 0;

  /**
   * This is built in onCreate, which runs before onCreateView attaches it to the list.
   */
  public SearchAdapter adapter = null;
  public ListView listView = null;

  /**
   * The bold regular face styles folder rows and the light face styles other rows in getView.
   */
  public Typeface regularTypeface = null;
  public Typeface lightTypeface = null;

  /**
   * This holds a query that arrived before a player was set; onPlayerChanged runs it later.
   */
  public String pendingQuery = null;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    regularTypeface = Typeface.create( getResources().getString( R.string.typeface_regular ), Typeface.BOLD );
    lightTypeface = Typeface.create( getResources().getString( R.string.typeface_light ), Typeface.NORMAL );
    adapter = new SearchAdapter( new Vector<MediaEntry>() );
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View view = inflater.inflate( R.layout.fragment_search, container, false );
    listView = ( ListView )view.findViewById( R.id.listview_librarysearch );
    // The no-results view is shown in place of the list while the adapter is empty.
    listView.setEmptyView( view.findViewById( R.id.no_results_view ) );
    listView.setAdapter( adapter );
    listView.setOnItemClickListener( new ItemClickListener( this ) );
    // Registering the fragment makes a long press call onCreateContextMenu below.
    listView.setOnCreateContextMenuListener( SearchFragment.this );
    view.findViewById( R.id.command_btn ).setOnClickListener( new ClickHandler( this ) );
    return view;
  }

  @Override
  public void onHiddenChanged( boolean hidden ) {}

  public void doSearch( String query ) {
    if( player == null ) {
      pendingQuery = query;
      return;
    }
    // A blank query runs no search and only turns off the activity's searching state.
    if( !HostValidator.isBlank( query ) ) {
      try {
        Settings2 settings = Settings2.instance;
        boolean exactSearch = settings.preferences.getBoolean( settings.keyExactSearch,
                                                             Boolean.parseBoolean( settings.defaultExactSearch ) );
        if( !exactSearch ) {
          // Turn every word into a prefix match
          String[] fragments = query.split( "[ \t]+" );
          query = "";
          for( String fragment : fragments ) {
            query += fragment + ( fragment.endsWith( "*" ) ? " " : "* " );
          }
        }
        Settings2 searchSettings = Settings2.instance;
        // The folders-only preference supplies the boolean passed to search.
        boolean searchAll = searchSettings.preferences.getBoolean( searchSettings.keySearchShowFoldersOnly,
                                                                   Boolean.parseBoolean( searchSettings.defaultSearchShowFoldersOnly ) );
        // The same callback class takes code 3 on the success path and code 4 for a failure.
        player.search( query, searchAll )
          .thenAccept( new SearchCallback( SearchFragment.this, 3 ) )
          .exceptionally( new SearchCallback( SearchFragment.this, 4 ) );
      } catch( Exception ex ) {
        ErrorLogger.log( ex.getMessage(), "FragmentSearch", "doSearch", -1 );
      }
    } else {
      getMainActivity().setSearching( false );
    }
  }

  @Override
  public boolean onContextItemSelected( MenuItem item ) {
    // Android offers context item clicks to every fragment, so a fragment whose menu is hidden
    // declines them.
    if( isMenuVisible() ) {
      AdapterView.AdapterContextMenuInfo info
        = ( AdapterView.AdapterContextMenuInfo )item.getMenuInfo();
      int num = listView.getAdapter().getCount();
      // This guards against the list having shrunk since the menu was opened.
      if( info.position < num ) {
        MediaEntry currentItem
          = ( MediaEntry )listView.getAdapter().getItem( info.position );
        switch( item.getItemId() ) {
          case R.id.menu_medialibrary_streamtodevice:
            streamToDevice( currentItem.path );
            // Stream and download return false, while play, enqueue-next and enqueue-last break to
            // return true. Unknown ids return false.
            return false;
          case R.id.menu_medialibrary_downloadtodevice:
            saveTrack( currentItem.path );
            return false;
          case R.id.menu_medialibrary_playnow: {
            String name = currentItem.name;
            player.playNow( currentItem.path, name )
              .exceptionally( new SearchCallback( SearchFragment.this, 2 ) );
            // The toast appears right away, before the playNow future completes.
            getMainActivity().showToast( R.drawable.ic_media_play, name );
            break;
          }
          case R.id.menu_medialibrary_enqueuenext: {
            String name = currentItem.name;
            player.enqueueNext( currentItem.path, name )
              .exceptionally( new SearchCallback( SearchFragment.this, 0 ) );
            getMainActivity()
              .showToast( R.drawable.ic_media_enqueuenext, name );
            break;
          }
          case R.id.menu_medialibrary_enqueuelast:
            enqueueLast( currentItem );
            break;
          default:
            return false;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreateContextMenu( ContextMenu menu,
                                   View v,
                                   ContextMenu.ContextMenuInfo menuInfo )
  {
    super.onCreateContextMenu( menu, v, menuInfo );
    try {
      getActivity().getMenuInflater().inflate( R.menu.menu_medialibrary_listview, menu );
      if( menuInfo instanceof AdapterView.AdapterContextMenuInfo ) {
        AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo )menuInfo;
        ArrayAdapter adapter = ( ArrayAdapter )listView.getAdapter();
        MediaEntry currentItem = ( MediaEntry )adapter.getItem( info.position );
        int titleResId;
        // Type 2 keeps the stream and download items; every other type hides both and gets the
        // folder header.
        if( currentItem.type == 2 ) {
          titleResId = R.drawable.header_bg_item_dialog;
        } else {
          titleResId = R.drawable.header_bg_folder_dialog;
          MenuItem streamMenuItem
            = menu.findItem( R.id.menu_medialibrary_streamtodevice );
          MenuItem downloadMenuItem
            = menu.findItem( R.id.menu_medialibrary_downloadtodevice );
          streamMenuItem.setVisible( false );
          downloadMenuItem.setVisible( false );
        }
        inflateContextHeader( menu, titleResId, currentItem.name );
      }
    } catch( NullPointerException e ) {
      ErrorLogger.log( e.getMessage(), "FragmentSearch", "onCreateContextMenu", -1 );
    }
  }

  public final void enqueueLast( MediaEntry item ) {
    String name = item.name;
    player.enqueueLast( item.path, name )
      .exceptionally( new SearchCallback( SearchFragment.this, 1 ) );
    getMainActivity().showToast( R.drawable.ic_media_enqueuelast, name );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    switch( item.getItemId() ) {
      case R.id.menu_refresh:
        // "" is blank, so with a player this only clears the searching state. Without one it is
        // stored as pending, and onPlayerChanged ignores it because it is blank.
        doSearch( "" );
        return false;
    }
    return false;
  }

  @Override
  public void onPrepareOptionsMenu( Menu menu ) {
    menu.findItem( R.id.menu_medialibrary_parentdir ).setVisible( false );
  }

  @Override
  public void onPlayerChanged( PlaybackState player, boolean serviceWasRestarted ) {
    // pendingQuery is cleared before the call, so a doSearch that still finds no player stores the
    // query again.
    if( !HostValidator.isBlank( pendingQuery ) ) {
      String query = pendingQuery;
      pendingQuery = null;
      doSearch( query );
    }
  }

  /////////////////////////////////////////////////////////////////////////////

  public class SearchAdapter extends ArrayAdapter< MediaEntry > {

    public List< MediaEntry > items;
    /**
     * This color is used for folder names; defaultTextColor restores non-folder rows.
     */
    public final int highlightColor;
    public int defaultTextColor = NONE;

    public SearchAdapter( List< MediaEntry > items ) {
      super( SearchFragment.this.getContext(), R.layout.medialibrary_item, items );
      this.items = items;
      highlightColor = getResources().getColor( R.color.library_folder_text_color );
      LayoutInflater inflater = LayoutInflater.from( getContext() );
      // A throwaway item layout is inflated only to read the filename view's default text color.
      LinearLayout layout = ( LinearLayout )inflater.inflate( R.layout.medialibrarysearch_item,
                                                              null,
                                                              false );
      TextView textView = ( TextView )layout.findViewById( R.id.textview_medialibrarysearchitem_filename );
      defaultTextColor = textView.getTextColors().getDefaultColor();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      MediaEntry item = getItem( position );
      LayoutInflater inflater = LayoutInflater.from( getContext() );
      LinearLayout layout;
      // Recycled rows are reused, which is why each branch below resets every style it touches.
      if( convertView == null ) {
        layout = ( LinearLayout )inflater.inflate( R.layout.medialibrarysearch_item, parent, false );
      } else {
        layout = (LinearLayout)convertView;
      }
      TextView numberView = ( TextView )layout.findViewById( R.id.textview_medialibraryitem_number );
      if( numberView != null ) {
        // For example, position 0 shows "1. ".
        numberView.setText( ( position + 1 ) + ". " );
      }
      TextView nameView = ( TextView )layout.findViewById( R.id.textview_medialibrarysearchitem_filename );
      if( nameView != null ) {
        String mediaName = item.name;
        // Type 1 names get forward slashes and a trailing slash; for example, "Music\Rock" shows
        // as "Music/Rock/".
        if( item.type == 1 ) {
          mediaName = mediaName.replace( "\\", "/" ) + "/";
          nameView.setTypeface( regularTypeface );
          nameView.setTextColor( highlightColor );
        } else {
          nameView.setTypeface( lightTypeface );
          nameView.setTextColor( defaultTextColor );
        }
        nameView.setText( mediaName );
      }
      TextView pathView = ( TextView )layout.findViewById( R.id.textview_medialibrarysearchitem_pathname );
      if( pathView != null ) {
        Settings2 settings = Settings2.instance;
        // The show-path preference is read again for every row drawn, so a changed setting applies
        // on the next redraw.
        boolean showPath = settings.preferences.getBoolean( settings.keyShowPath,
                                                            Boolean.parseBoolean( settings.defaultShowPath ) );
        if( showPath ) {
          pathView.setVisibility( View.VISIBLE );
          pathView.setText( item.path );
        } else {
          pathView.setVisibility( View.GONE );
        }
      }
      return layout;
    }

  }

}
