/*
 * Handles finished player requests for the binder, with kind choosing both the expected result
 * type and where it goes. onSuccess publishes a ScanState through publishStatus or posts a
 * ListPage to playlist, and returns the value to the chain. onError casts the source and ends the
 * request through finishRequest.
 */
package app.playback;

import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer.PlayerBinder;

import async.ErrorCallback;
import async.SuccessCallback;

import app.model.ItemResult;
import app.model.ListPage;
import app.model.ScanState;

public final class ResultHandler implements SuccessCallback, ErrorCallback {
    public final int kind;
    public final PlayerBinder player;

    @Override
    public Object onSuccess(Object result) {
        return switch (kind) {
            // These kinds publish a ScanState; every other kind posts a ListPage to playlist.
            case 2, 4, 6, 10, 15, 23, 27 -> {
                ScanState state = (ScanState) result;
                player.publishStatus(state);
                yield state;
            }
            default -> {
                player.playlist.postValue((ListPage) result);
                yield result;
            }
        };
    }

    @Override
    public Object onError(Object errorSource, Object error) {
        // The cast only checks the type. A source of another class throws ClassCastException
        // before finishRequest runs, so each kind must match what its request yields.
        Object source = switch (kind) {
            case 1, 3, 5, 9, 14, 22, 26 -> (ScanState) errorSource;
            case 12, 2, 4, 8, 10, 18, 21, 23, 25, 27 -> (ListPage) errorSource;
            case 13 -> (ItemResult) errorSource;
            case 16 -> (Void) errorSource;
            case 19 -> (Integer) errorSource;
            default -> (ListPage) errorSource;
        };
        player.finishRequest(source, (Throwable) error);
        return source;
    }

    public ResultHandler(PlayerBinder binder, int kind) {
        this.kind = kind;
        this.player = binder;
    }
}
