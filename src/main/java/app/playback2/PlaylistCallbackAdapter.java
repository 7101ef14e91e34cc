/*
 * Adapts MediaRemoteImpl operations to future callbacks, with one fixed kind code per instance
 * that both handle and apply switch on. handle passes the incoming result and error to
 * owner.handleError and returns the result unchanged, so it can sit in a chain without altering
 * values. apply ignores its input in most kinds and returns a new owner request (status, playlist,
 * volume restore, play) or calls owner.sleepMillis. Kind 12 turns a PlaylistModel into a ListPage
 * whose entries carry folder group numbers. A kind with no case in a switch takes that switch's
 * default branch.
 */
package app.playback2;

import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.ConsoleStatusModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.PlaylistEntryModel;
import com.lannolio.ampwifi.mediaplayer.models.ajaxamp.PlaylistModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.callbacks.ResultHandler;
import java9.util.function.Function;
import app.model.ListPage;
import app.model.PlaylistEntry;
import app.model.ScanState;

public final class PlaylistCallbackAdapter implements Function, ResultHandler {
  /**
   * Set once in the constructor and read by both switches, so an instance serves one stage of one
   * chain.
   */
  public final int kind;
  public final MediaRemoteImpl owner;

  /**
   * The switch has only a default branch, so owner is assigned for every kind.
   */
  public PlaylistCallbackAdapter(MediaRemoteImpl owner, int kind) {
    super();
    this.kind = kind;
    switch (this.kind) {
      default:
        this.owner = owner;
    }
  }

  /**
   * Each branch casts result to the type that stage produces (Void, PlaylistModel or
   * ConsoleStatusModel), so a value of another type throws ClassCastException before handleError
   * runs.
   */
  @Override
  public Object handle(Object result, Object error) {
    switch (kind) {
      case 1:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 4:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 9:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 11:{
        PlaylistModel model = (PlaylistModel) result;
        owner.handleError(model, (Throwable) error);
        return model;
      }
      case 13:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 15:{
        ConsoleStatusModel model = (ConsoleStatusModel) result;
        owner.handleError(model, (Throwable) error);
        return model;
      }
      case 17:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 19:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 20:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 22:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      case 24:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
      default:{
        Void v = (Void) result;
        owner.handleError(v, (Throwable) error);
        return v;
      }
    }
  }

  /**
   * Branches 5 and 7 return null after sleeping, so the next stage receives null; most others
   * return the future from an owner fetch.
   */
  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0:{
        Void v= (Void) value;
        return owner.fetchStatus();
      }
      case 2:{
        Void v= (Void) value;
        return owner.fetchPlaylist();
      }
      case 3:{
        // The ScanState is cast but not read; only restoreVolume's result is passed on.
        ScanState state= (ScanState) value;
        return owner.restoreVolume();
      }
      case 5:{
        Void v= (Void) value;
        owner.sleepMillis(340L);
        return null;
      }
      case 6:{
        Void v= (Void) value;
        return owner.fetchStatus();
      }
      case 7:{
        ScanState state= (ScanState) value;
        owner.sleepMillis(50L);
        return null;
      }
      case 8:{
        Void v= (Void) value;
        return owner.fetchStatus();
      }
      case 10:{
        Void v= (Void) value;
        return owner.fetchPlaylist();
      }
      case 12:{
        PlaylistModel playlistModel = (PlaylistModel) value;
        // position copies the playing index, and fullRefresh is true only when dirty equals
        // exactly 1.
        ListPage page=new ListPage();
        page.position = playlistModel.playing;
        page.fullRefresh = playlistModel.dirty ==1;

        List<PlaylistEntryModel> lPlaylistModel=playlistModel.entries;

        ArrayList<PlaylistEntry> entries= new ArrayList<PlaylistEntry>();
        // A null entry list yields an empty page rather than an error.
        if (lPlaylistModel!=null) {
          // Consecutive entries from the same folder share a group number.
          PlaylistEntryModel previous=null;
          int previousIndex=0;
          int group=0;
          for (PlaylistEntryModel m : lPlaylistModel) {
            // The folder end is the last backslash, else the last forward slash, else the whole
            // name's length, so a name with no separator is its own folder prefix.
            int i = m.filename.lastIndexOf('\\');
            if (i == -1) {
              i = m.filename.lastIndexOf('/');
            }
            if (i == -1) {
              i = m.filename.length();
            }

            if (previous==null) {
              group = 0;
            } else {
              // A new group starts when the separator index differs or the name lacks the previous
              // entry's folder prefix. Example: a\b\1.mp3 then a\b\2.mp3 both have index 3 and
              // prefix a\b, so both get group 0; a following a\c\3.mp3 has index 3 but not prefix
              // a\b, so it gets group 1.
              if (previousIndex != i || !m.filename.startsWith(previous.filename.substring(0, previousIndex))) {
                group++;
              }
            }

            PlaylistEntry pe=new PlaylistEntry();
            pe.title = m.title;
            pe.path = m.filename;
            pe.folderIndex = group;
            entries.add(pe);
            previous = m;
            previousIndex = i;
          }
        }
        page.items = entries;
        if (page.fullRefresh) {
          // Only a dirty playlist updates playlistSize, to its entry count; VolumeStepCallback kind
          // 0 later passes that value to move.
          owner.playlistSize = page.items.size();
        }
        return page;
      }
      case 14:{
        Void v= (Void) value;
        return owner.fetchStatus();
      }
      case 16:{
        ScanState state= (ScanState) value;

        MediaRemoteImpl remote=owner;
        try {
          remote.sleepMillis(50L);
          // Blocks the calling thread on fetchStatus().get() and returns that status's state; an
          // interrupt or failed fetch is printed and 0 is returned instead.
          int playState=remote.fetchStatus().get().state;
          return playState;
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
        return 0;
      }
      case 18:{
        Void v= (Void) value;
        return owner.fetchPlaylist();
      }
      case 21:{
        Void v= (Void) value;
        return owner.api.play();
      }
      case 23:{
        Void v= (Void) value;
        return owner.fetchPlaylist();
      }
      case 25:{
        Void v= (Void) value;
        return owner.fetchStatus();
      }
      default:{
        Void v= (Void) value;
        return owner.fetchPlaylist();
      }
    }
  }
}
