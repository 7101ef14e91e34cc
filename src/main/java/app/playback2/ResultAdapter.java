/*
 * Adapts MediaRemoteImpl operations to future callbacks, keyed by a kind code fixed at
 * construction. handle forwards each result and error to owner.handleError and passes the result
 * on, while apply starts owner requests or converts server models. Kind 10 parses a
 * ConsoleStatusModel position, derives a play state by comparing it with owner.status, stores the
 * new model there and returns a ScanState. Kinds 3 and 4 read that stored status to step the
 * volume by 16 within 0..255, so owner.status is shared state between these branches. Folder
 * models go through owner.cache.convertFolder.
 */
package app.playback2;

import android.text.TextUtils;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.ConsoleStatusModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.LibraryFolderModel;

import java9.util.concurrent.CompletableFuture;
import app.callbacks.ResultHandler;
import java9.util.function.Function;
import app.model.ScanState;

public final class ResultAdapter implements ResultHandler, Function {
  public final int kind;

  public final MediaRemoteImpl owner;

  /**
   * Assigning kind inside the switch header sets it before owner; every kind reaches the default
   * branch.
   */
  public ResultAdapter(MediaRemoteImpl owner, int kind) {
    switch (this.kind = kind) {
      default:
        this.owner = owner;
    }
  }

  /**
   * Each branch casts result to that stage's type (Void, CompletableFuture, ConsoleStatusModel or
   * LibraryFolderModel), hands it and the error to owner.handleError, and returns it unchanged.
   */
  @Override
  public Object handle(Object result, Object error) {
    switch (kind) {
      case 0: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 1: {
        CompletableFuture subject = (CompletableFuture) result;
        owner.handleError(subject, (Throwable) error);
        return subject;
      }
      case 5: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 7: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 9: {
        ConsoleStatusModel model = (ConsoleStatusModel) result;
        owner.handleError(model, (Throwable) error);
        return model;
      }
      case 11: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 13: {
        LibraryFolderModel model = (LibraryFolderModel) result;
        owner.handleError(model, (Throwable) error);
        return model;
      }
      case 15: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 17: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 19: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 21: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 23: {
        LibraryFolderModel model = (LibraryFolderModel) result;
        owner.handleError(model, (Throwable) error);
        return model;
      }
      case 25: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 27: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      default: {
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
    }
  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 2: {
        // The incoming future is not awaited or read; a fresh playlist fetch is started instead.
        CompletableFuture subject = (CompletableFuture) value;
        return owner.fetchPlaylist();
      }
      case 3: {
        ScanState state = (ScanState) value;
        ConsoleStatusModel current=owner.status;
        // owner.status must already be set. Example: volume 10 gives max(-6, 0) = 0; volume 100
        // gives 84.
        int volume=Math.max(current.volume -16, 0);
        return owner.setVolume(volume);
      }
      case 4: {
        ScanState state = (ScanState) value;
        ConsoleStatusModel current=owner.status;
        // Example: volume 250 gives min(266, 255) = 255; volume 100 gives 116.
        int volume=Math.min(current.volume +16, 255);
        return owner.setVolume(volume);
      }
      case 6: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      case 8: {
        Void v = (Void) value;
        return owner.fetchPlaylist();
      }
      case 10: {
        ConsoleStatusModel m = (ConsoleStatusModel) value;
        double parsed = 0.0;
        boolean unchanged;
        ConsoleStatusModel previous;
        if (m!=null) {
          String mPosition=m.position;
          // A position containing '#' becomes 0.0 - 0.01 = -0.01, below zero, which forces state
          // 4; any other text must parse as a double or parseDouble throws NumberFormatException.
          if (mPosition.contains("#")) {
            parsed = 0.0 -0.01;
          } else {
            parsed = Double.parseDouble(mPosition);
          }
          m.parsedPosition = parsed;

          // Play state: 0 no earlier status, 1 position or title changed,
          // 2 unchanged at a non-zero position, 4 otherwise.
          if (parsed <0.0) {
            m.playstate = 4;
          }
          else {
            previous=owner.status;
            if (previous!=null) {
              // Positions match within 1e-7 and titles match through TextUtils.equals, which
              // counts two nulls as equal. Example: previous 12.5 with title Song and new 12.5
              // with Song gives 2; new 13.0 gives 1; both at 0.0 with the same title gives 4.
              unchanged = Math.abs(previous.parsedPosition -m.parsedPosition) <0.0000001
                  && TextUtils.equals(previous.title, m.title);
              if (unchanged) {
                if (m.parsedPosition !=0.0) {
                  m.playstate = 2;
                } else {
                  m.playstate = 4;
                }
              } else {
                m.playstate = 1;
              }
            } else {
              m.playstate = 0;
            }
          }
          // Stored after the state is derived, so the next kind 10 call compares against this
          // model.
          owner.status = m;
        }

        ScanState state=new ScanState();
        state.artist = m.artist;
        state.album = m.album;
        state.title = m.title;
        state.fileName = m.filename;
        state.bitrate = m.bitrate;
        state.duration = m.lengthms;
        state.progress = m.parsedPosition;
        state.volume = m.volume;

        // repeat and shuffle are true only when the model field equals 1.
        state.repeat = m.repeat ==1;
        state.shuffle = m.shuffle ==1;
        state.state = m.playstate;

        return state;
      }
      case 12: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      case 14: {
        LibraryFolderModel modelFolder = (LibraryFolderModel) value;
        // Kinds 14 and 24 both return the cache's conversion of the folder model.
        return owner.cache.convertFolder(modelFolder);
      }
      case 16: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      case 18: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      case 20: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      case 22: {
        Void v = (Void) value;
        return owner.fetchPlaylist();
      }
      case 24: {
        LibraryFolderModel m = (LibraryFolderModel) value;
        return owner.cache.convertFolder(m);
      }
      case 26: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
      default: {
        Void v = (Void) value;
        return owner.fetchStatus();
      }
    }
  }
}
