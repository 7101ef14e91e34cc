package app.ui2;

import androidx.lifecycle.q_2;

import app.playback.PlaybackState;

/*
  Observer that forwards player changes to a PlayerFragment
 */
public final class ObserverAdapter implements q_2 {
    public final PlayerFragment owner;
    public final int kind;
    public ObserverAdapter(PlayerFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void c(Object players) {
        PlaybackState player = (PlaybackState)players;
        // Kinds 0 and 1 only store the player. Kind 2 and any other kind forward it with
        // serviceWasRestarted set to true.
        switch (kind) {
            case 0:
                owner.player = player;
                break;
            case 1: {
                owner.player = player;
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
