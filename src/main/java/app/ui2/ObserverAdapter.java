/*
 * Casts each emitted value to PlaybackState and passes it to a PlayerFragment according to kind.
 * Kind 0 stores it as player, kind 1 stores it as both player and mediaRemote, and kind 2 or any
 * other value calls onPlayerChanged with serviceWasRestarted set to true.
 */
package app.ui2;

import androidx.lifecycle.Observer;

import app.playback.PlaybackState;

/*
  Observer that forwards player changes to a PlayerFragment
 */
public final class ObserverAdapter implements Observer {
    public final PlayerFragment owner;
    public final int kind;
    public ObserverAdapter(PlayerFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onChanged(Object value) {
        // Throws ClassCastException if the observed data holds any other type.
        PlaybackState player = (PlaybackState)value;
        switch (kind) {
            case 0:
                owner.player = player;
                break;
            case 1: {
                owner.player = owner.mediaRemote = player;
                break;
            }
            case 2:
                owner.onPlayerChanged(player, true);
                break;
            default:
                owner.onPlayerChanged(player, true);
                break;
        }
    }
}
