/*
 * Drives the message list through Remote's key presses. A message is sent with an operator
 * command, and waking the authenticator's thread makes the app read the message log; the tests
 * then check the unread counter, the count badge and the grid of messages. list reads the grid
 * rows and marks unread ones with "*", and opened reads the message pane only while it is shown.
 * Each test gets its own Remote, which down stops.
 */
package app.dispatch;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.Message;
import br.com.globallive.oletv.R;
import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MessagesTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }

    @After public void down() throws Exception { remote.stop(); }

    void key(String... names) throws Exception {
        // Keys go one at a time and in order, so a sequence walks the focus as a user pressing
        // them would.
        for (String name : names) remote.key(name);
    }

    String text(int id) {
        return ((TextView) remote.current.findViewById(id)).getText().toString();
    }

    /** A text of the opened message's pane. */
    String opened(int id) {
        View pane = remote.current.findViewById(R.id.menuPaneViewMessage);
        assertTrue(pane.isShown());
        return ((TextView) pane.findViewById(id)).getText().toString();
    }

    /** The titles the message list shows, with "*" before the unread ones. */
    List<String> list() {
        GridView grid = remote.current.findViewById(R.id.messagesGrid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Only rows the GridView has laid out as children are read, and a row counts as unread
            // only while its messageIcon is VISIBLE.
            titles.add((row.findViewById(R.id.messageIcon).getVisibility() == View.VISIBLE ? "*" : "")
                    + ((TextView) row.findViewById(R.id.messageTitle)).getText());
        }
        return titles;
    }

    /** The operator sends a message; the session refresh (every 15 minutes) reads the message log. */
    void send(String line) throws Exception {
        remote.operator(line);
        remote.main().authenticator.wakeAuthThread();
    }

    /** Signs in, sends a message and opens the message list from the buttons pane. */
    void openList() throws Exception {
        remote.signIn();
        send("send Aviso|Manutenção amanhã às 3h.");
        // One message is already unread, so the counter reaches 2 after the send. The keys then
        // open the buttons pane and take eight steps right to the messages entry.
        remote.waitFor(() -> remote.main().unreadCounter.unreadCount == 2, 10000);
        key("OK", "OK", "OK", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
    }

    @Test public void aSentMessageIsListedAndRaisesTheUnreadCount() throws Exception {
        remote.signIn();
        key("OK", "OK", "OK");
        // the seeded log: m1 delivered and read, m3 delivered and deleted, m2 delivered
        assertEquals("1", text(R.id.newMessageCount));
        send("send Aviso|Manutenção amanhã às 3h.");
        remote.waitFor(() -> "2".equals(text(R.id.newMessageCount)), 10000);
        key("RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        assertEquals(List.of("*Aviso", "*Nova programação", "Bem-vindo"), list());
        assertEquals("3 messages", text(R.id.messagesCount));
    }

    @Test public void anOpenedMessageShowsItsTextAndCountsAsReadAfterFiveSeconds() throws Exception {
        openList();
        key("RIGHT", "OK");
        Message message = remote.main().unreadCounter.messages.get(0);
        String date = new SimpleDateFormat("EEEE, dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(message.sent));
        assertEquals("Aviso", opened(R.id.messageTitle));
        // The date is formatted the way the pane shows it, starting with the weekday name, and
        // only its first letter is upper-cased to match.
        assertEquals(date.substring(0, 1).toUpperCase() + date.substring(1), opened(R.id.messageSent));
        assertEquals("Manutenção amanhã às 3h.", opened(R.id.messageContent));
        assertTrue(System.currentTimeMillis() - message.sent < 60000);
        // After two seconds the message is still unread. The server log shows READ, and the count
        // drops to 1, only after the five-second mark.
        remote.settle(2000);
        assertEquals(2, remote.main().unreadCounter.unreadCount);
        remote.waitFor(() -> remote.server.command("messages").contains(message.id + " READ"), 6000);
        remote.waitFor(() -> remote.main().unreadCounter.unreadCount == 1, 3000);
        key("OK");
        assertEquals(List.of("Aviso", "*Nova programação", "Bem-vindo"), list());
        // read stays read when the app starts again and checks the log
        remote.restart();
        // Waiting for loaded ensures the count is read only after the restarted app has checked
        // the log.
        remote.waitFor(() -> remote.main().unreadCounter.loaded, 10000);
        assertEquals(1, remote.main().unreadCounter.unreadCount);
    }

    @Test public void aMessageDeletedOnTheServerLeavesTheList() throws Exception {
        openList();
        assertEquals(List.of("*Aviso", "*Nova programação", "Bem-vindo"), list());
        // Deleting the newest message, Aviso at index 0, on the server removes its row after the
        // next refresh and brings the badge back to 1.
        send("delete " + remote.main().unreadCounter.messages.get(0).id);
        remote.waitFor(() -> list().size() == 2, 10000);
        assertEquals(List.of("*Nova programação", "Bem-vindo"), list());
        assertEquals("1", text(R.id.newMessageCount));
    }
}
