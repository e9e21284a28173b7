/*
 * Dispatches clicks by the id given at construction. Id 0 toggles the category panel of an
 * EpgFragment host. Id 1 passes the clicked view's tag as the category to an EpgFragment host. Any
 * other id hands the view to a MainActivity host's activate. The host is cast according to the id,
 * so a host of another type for that id throws ClassCastException.
 */
package app.player2;

import android.view.View;

import br.tv.ole.oletv.MainActivity;

import app.epg.GuidePagerAdapter;

import app.work.CaseTask;

public final class ButtonClickListener implements View.OnClickListener {
    public final int id;
    public final Object host;

    public ButtonClickListener(int id, Object host) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) this.host;
                if (epgFragment.categoryContainer.getVisibility() != View.VISIBLE) {
                    epgFragment.showCategories();
                    break;
                } else {
                    epgFragment.collapseCategories();
                    break;
                }
            case 1:
                EpgFragment fragment = (EpgFragment) this.host;
                int i = EpgFragment.defaultFlag;
                // The tag must be the category String that addCategoryButton stored on the button.
                fragment.selectCategory((String) view.getTag());
                if (!"RADIO".equals(fragment.selectedCategory)) {
                    GuidePagerAdapter channelAdapter = fragment.channelAdapter;
                    // A TV category makes the channel adapter's handler run a CaseTask with code
                    // 13. Choosing RADIO recentres the radio pager instead.
                    channelAdapter.handler.post(new CaseTask(13, channelAdapter));
                    break;
                } else {
                    fragment.radioAdapter.scrollToCenter();
                    break;
                }
            default:
                ((MainActivity) this.host).activate(view);
                break;

        }
    }
}
