/*
 * A single-method command type; accept only forwards to dispatch, so both names run the same code
 * on the receiver.
 */
package util;

/**
 * One command run on a receiver (the session's transport controls, or a remote). CommandDispatcher
 * implements dispatch; the media button receiver calls accept.
 */
public interface Action<T> {
    void dispatch(T receiver);

    default void accept(T receiver) {
        dispatch(receiver);
    }
}
