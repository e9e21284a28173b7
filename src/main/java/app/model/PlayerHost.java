/*
 * Flags the player reads from any item it can play.
 */
package app.model;

public interface PlayerHost {

    boolean isPlayable();

    boolean isOnDemand();

    boolean playsNextOnEnd();

    boolean isRadio();

    boolean isHidden();
}
