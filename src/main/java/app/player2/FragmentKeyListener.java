/*
 * Routes key events from views to a fragment handler picked by actionIndex. Indices 0 to 2 go to
 * PlayerFragment.onMenuRightKey and 3 to 11 go to PlayerFragment.onNavigationKey. Any other index
 * treats the owner as an EpgFragment and, on a right D-pad press, moves focus into the guide's
 * current channel page. The boolean that is returned tells the view whether the event was
 * consumed.
 */
package app.player2;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.epg.GuidePagerAdapter;

public final class FragmentKeyListener implements View.OnKeyListener {
    public final int actionIndex;
    /**
     * Its runtime type must match the index: a PlayerFragment for 0 to 11 and an EpgFragment for
     * any other value, or the cast in onKey throws ClassCastException.
     */
    public final Fragment owner;

    public FragmentKeyListener(int actionIndex, Fragment owner) {
        this.actionIndex = actionIndex;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.actionIndex) {
            case 0: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 1: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 2: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 3: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 4: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 5: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 6: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 7: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 8: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 9: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 10: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            case 11: {
                int defaultIndex = PlayerFragment.DEFAULT_INDEX2;
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            default: {
                int defaultFlag = EpgFragment.defaultFlag;
                EpgFragment epgFragment = (EpgFragment) this.owner;
                epgFragment.getClass();
                // Only the key-down of D-pad right is handled; key-up events and other keys return
                // false so normal focus handling proceeds.
                if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
                // The holder is looked up by the pager's current page position, so focus goes to
                // the page the user is viewing.
                GuidePagerAdapter.PageHolder pageHolder = epgFragment.channelAdapter.pageHolders.get(epgFragment.channelAdapter.pager.getCurrentItem());
                // With no holder for that page the key is still consumed, so focus does not move
                // at all.
                if (pageHolder == null) {
                    return true;
                }
                // Assumes the channels container has at least one child; its first child takes
                // focus.
                pageHolder.channelsContainer.getChildAt(0).requestFocus();
                return true;
            }
        }
    }
}
