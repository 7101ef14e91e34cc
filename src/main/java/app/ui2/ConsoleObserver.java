/*
 * Pushes each ScanState it receives into the console fragment's views, and forwards a failed
 * future's throwable to console.handleError. onChanged first sets the title, artist and album
 * text, each only when it differs from what is shown. It then sets bitrate, elapsed and total time
 * and the play/pause buttons. Repeat, shuffle, volume and seek-bar updates each run in their own
 * try, so one failure is logged and the later ones still run.
 */
package app.ui2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;
import androidx.appcompat.content.res.AppCompatResources;
import com.lannolio.ampwifi.R;
import logging.ErrorLogger;
import app.model.ScanState;
import app.playback.PlayerUtils;
import java9.util.function.Function;

/**
 * Applies each ScanState it receives to the console's views and routes errors to the console.
 */
public final class ConsoleObserver implements Observer, Function {

  public final int type;
  public final ConsoleFragment console;

  public ConsoleObserver( ConsoleFragment console, int type ) {
    this.type = type;
    this.console = console;
  }

  @Override
  public Object apply( Object throwable ) {
    console.handleError( ( Throwable )throwable );
    return null;
  }

  @Override
  public void onChanged( Object o ) {
    ConsoleFragment console = this.console;
    ScanState status = ( ScanState )o;
    try {
      // Setting the text only on a change avoids calling setText with the same title on every
      // status update.
      if( status.title.compareTo( console.titleView.getText().toString() ) != 0 ) {
        console.titleView.setText( console.textOrDefault( status.title ) );
      }
      if( status.artist.compareTo( console.artistView.getText().toString() ) != 0 ) {
        console.artistView.setText( console.textOrDefault( status.artist ) );
      }
      // An empty album falls back to the file name. For example, album "" and fileName "song.mp3"
      // compares and shows "song.mp3".
      if( ( status.album.length() > 0 ? status.album : status.fileName )
            .compareTo( console.albumView.getText().toString() ) != 0 ) {
        console.albumView.setText( console.textOrDefault( status.album.length() > 0 ? status.album : status.fileName ) );
      }
      console.kbpsView.setText( String.valueOf( status.bitrate ) );
      // progress is a fraction of duration. For example, 0.25 × 200 rounds to 50, and any negative
      // product is clamped to 0 before formatting.
      console.trackPositionView.setText( ConsoleFragment.formatTime(
        Math.max( ( int )Math.round( status.progress * status.duration ), 0 ) ) );
      console.trackLengthView.setText( ConsoleFragment.formatTime( status.duration ) );
      console.updatePausePlayButtons( status.state );

      try {
        int color = status.repeat
                    ? console.getResources().getColor( R.color.accent )
                    : console.getResources().getColor( R.color.button_standard );
        console.repeatButton.setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
      } catch( Exception e ) {
        ErrorLogger.logException( e, "FragmentConsole", "updateRepeatButton" );
        e.printStackTrace();
      }

      try {
        int color = status.shuffle
                    ? console.getResources().getColor( R.color.accent )
                    : console.getResources().getColor( R.color.button_standard );
        console.shuffleButton.setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
      } catch( Exception e ) {
        ErrorLogger.logException( e, "FragmentConsole", "updateShuffleButton" );
        e.printStackTrace();
      }

      int volume = status.volume;
      try {
        int iconRes = PlayerUtils.getVolumeIcon( volume );
        // volumeIcon caches the last resource id, so the drawable is only reloaded when
        // getVolumeIcon returns a different icon.
        if( console.volumeIcon != iconRes ) {
          Drawable drawable = AppCompatResources.getDrawable( console.getContext(), iconRes );
          console.muteButton.setImageDrawable( drawable );
          console.volumeIcon = iconRes;
        }
      } catch( Exception e ) {
        ErrorLogger.logException( e, "FragmentConsole", "updateVolumeButton" );
        e.printStackTrace();
      }

      double progress = status.progress;
      try {
        // Leave the bar alone while the user drags it
        if( console.isSeeking ) {
          // This leaves onChanged entirely, but the seek bar is the last step, so no other view is
          // skipped.
          return;
        }
        SeekBar seekBar = console.seekBar;
        // The fraction is scaled to the bar's range and truncated. For example, max 1000 and
        // progress 0.2567 gives 256.
        seekBar.setProgress( ( int )( seekBar.getMax() * progress ) );
      } catch( Exception e ) {
        ErrorLogger.logException( e, "FragmentConsole", "updateSongPositionIndicator" );
        e.printStackTrace();
      }
    } catch( Exception e ) {
      ErrorLogger.logException( e, "FragmentConsole", "updateConsoleStatus" );
      e.printStackTrace();
    }
  }
}
