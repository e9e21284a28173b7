/*
 * Swipe listener for the guide's ProgramContainer that only holds its EpgFragment. It overrides
 * nothing, and onDestroyView detaches it.
 */
package app.player2;

import br.tv.ole.core_view.view.ProgramContainer;

public final class ProgramContainerListener implements ProgramContainer.SwipeListener {
    public final EpgFragment fragment;

    public ProgramContainerListener(EpgFragment epgFragment) {
        this.fragment = epgFragment;
    }
}
