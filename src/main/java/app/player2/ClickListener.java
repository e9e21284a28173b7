/*
 * Routes clicks by id. Id 0 hides the guide through the host EpgFragment's player fragment, and id
 * 1 collapses the category panel. Any other id treats the host as a ProgramItemHolder and moves
 * the player to that holder's channel.
 */
package app.player2;

import android.view.View;

import app.epg.EpgPagerAdapter;

public final class ClickListener implements View.OnClickListener {
    public final int id;
    public final Object host;

    public ClickListener(int id, Object host) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                PlayerFragment playerFragment = ((EpgFragment) this.host).playerFragment;
                // playerFragment is null between onStop and the next onStart, so a click in that
                // window does nothing.
                if (playerFragment != null) {
                    playerFragment.hideEpg(true);
                }
                break;
            case 1:
                EpgFragment epgFragment = (EpgFragment) this.host;
                int i = EpgFragment.defaultFlag;
                epgFragment.collapseCategories();
                break;
            default:
                EpgPagerAdapter.ProgramItemHolder programItemHolder = (EpgPagerAdapter.ProgramItemHolder) this.host;
                programItemHolder.adapter.host.player.setCurrentItem(programItemHolder.channel);
                break;

        }
    }
}
