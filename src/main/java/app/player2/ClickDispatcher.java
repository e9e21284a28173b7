/*
 * Routes clicks for the player fragment by kind. Kinds 0 to 4 pass the view to onKeyLabelClick, 5
 * tunes to a program's channel, and 6 closes the synopsis. Any other kind acts on the synopsis
 * play button according to its string tag, which needs the synopsis pane's tag to hold a
 * SynopsisItem.
 */
package app.player2;

import android.view.View;

import br.com.globallive.oletv.R;

import content.DeleteRecordingTask;
import content.InsertRecordingTask;
import app.model.Program;
import app.model.RecordingItem;
import app.model.SynopsisItem;

public final class ClickDispatcher implements View.OnClickListener {
  public final int kind;
  public final PlayerFragment fragment;

  public ClickDispatcher(PlayerFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 1:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 2:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 3:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 4:
        PlayerFragment.onKeyLabelClick(fragment, v);
        break;
      case 5:
        // The clicked view's tag must be a Program; its channel becomes the player's current item,
        // and the reminders are hidden afterwards.
        fragment.player.setCurrentItem(((Program)v.getTag()).channel);
        fragment.hideReminders();
        break;
      case 6:
        fragment.closeSynopsis(true);
        break;
      default:
        // The play button's tag picks the action. "play" starts playback, while "insert" and
        // "delete" start a recording insert or delete on a new thread. Any other tag, or a missing
        // one, does nothing.
        if (fragment.synopsisPane != null) {
          if ("play".equals(fragment.synopsisPane.findViewById(R.id.synopsisPlay).getTag())) {
            Program program = ((SynopsisItem)fragment.synopsisPane.getTag()).program;
            // A recording plays as itself; any other program plays its channel.
            fragment.player.setCurrentItem(program instanceof RecordingItem ?
                                           (RecordingItem)program : program.channel);
            fragment.closeSynopsis(false);
            fragment.closeRecordingList(false);
          } else if ("insert".equals(fragment.synopsisPane.findViewById(R.id.synopsisPlay).
              getTag())) {
            new Thread(new InsertRecordingTask(fragment.reminderStore,
                (SynopsisItem)fragment.synopsisPane.getTag(), 0)).start();
          } else if ("delete".equals(fragment.synopsisPane.findViewById(R.id.synopsisPlay).
              getTag())) {
            new Thread(new DeleteRecordingTask(fragment.reminderStore,
                (SynopsisItem)fragment.synopsisPane.getTag(), 0)).start();
          }
        }
    }
  }
}
