/*
 * Drives the menu's My devices and My account sections against the Remote's test server: listing,
 * selecting and removing devices, pairing a device by a QR code that the operator confirms or
 * declines, the password form's checks, and logging out. openMenu signs in and walks to a section;
 * menu and text look views up in the player's menu pane on every call, and string fills formatted
 * resources for comparison.
 */
package app.player2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.auth.Authenticator;
import app.epg.MyDevicesAdapter;
import br.com.globallive.oletv.R;
import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MyDevicesTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }

    @After public void down() throws Exception { remote.stop(); }

    /** Signs in and opens the menu section that many DOWN presses below Audio reach (5 My devices, 6 My account). */
    void openMenu(int downs) throws Exception {
        remote.signIn();
        remote.settle(1000);
        keys("OK", "MENU");
        for (int i = 0; i < downs; i++) remote.key("DOWN");
    }

    void keys(String... names) throws Exception {
        for (String name : names) remote.key(name);
    }

    View menu(int id) {
        return ((PlayerFragment) remote.main().playerFragment).menuPane.findViewById(id);
    }

    String text(int id) {
        return ((TextView) menu(id)).getText().toString();
    }

    String string(int id, Object... args) {
        return remote.main().getString(id, args);
    }

    static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into the
        // buffer ZXing reads, then returns the text the QR code holds.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test public void listsPicksAndRemovesDevices() throws Exception {
        openMenu(5);
        // The account starts with 3 of 3 devices in use.
        remote.waitFor(() -> text(R.id.myDevicesInfoDevicesCount).equals(string(R.string.devices_count, 3, 3)), 5000);
        MyDevicesAdapter adapter = (MyDevicesAdapter) ((GridView) menu(R.id.myDevicesGrid)).getAdapter();
        // The OK presses toggle devices in the grid; afterwards exactly one, d-1, is selected and
        // the remove button is enabled.
        keys("RIGHT", "OK", "DOWN", "OK", "DOWN", "OK");
        assertEquals(1, adapter.selectedDevices.size());
        assertEquals("d-1", adapter.selectedDevices.get(0).id);
        assertTrue(menu(R.id.menuButtonRemoveDevice).isEnabled());
        keys("DOWN", "OK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Confirming the removal returns before the server answers, and the device goes once it has.
        new RemoveDevicesDialogListener((PlayerFragment) remote.main().playerFragment).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // Straight after the call the selection is unchanged.
        assertEquals(1, adapter.selectedDevices.size());
        remote.waitFor(() -> text(R.id.myDevicesInfoDevicesCount).equals(string(R.string.devices_count, 2, 3)), 5000);
        assertEquals(2, adapter.getCount());
    }

    @Test public void pairsNewDevice() throws Exception {
        // Raises the server's device limit to 5, so the new-device button is enabled while 3 are
        // in use.
        remote.server.command("limit 5");
        openMenu(5);
        remote.waitFor(() -> menu(R.id.menuButtonNewDevice).isEnabled(), 5000);
        keys("RIGHT", "DOWN", "DOWN", "DOWN", "OK");
        ImageView code = (ImageView) menu(R.id.deviceActivationCode);
        remote.waitFor(() -> code.getTag() != null, 5000);
        // The image's tag holds the hash the app requested; the server must have logged that hash,
        // and the QR image must encode the same text.
        String hash = (String) code.getTag();
        assertTrue(remote.server.command("requests").contains("hash " + hash));
        assertEquals(hash, decode(code));
        remote.operator("confirm " + hash);
        // After the operator confirms, the menu returns to My devices with one more device, 4 of
        // 5.
        remote.waitFor(() -> menu(R.id.menuPaneMyDevices).getVisibility() == View.VISIBLE
                && text(R.id.myDevicesInfoDevicesCount).equals(string(R.string.devices_count, 4, 5)), 8000);
        keys("RIGHT", "DOWN", "DOWN", "DOWN", "DOWN", "OK");
        remote.waitFor(() -> code.getTag() != null, 5000);
        // Declining the second code makes the app show the expired message and clear the tag.
        remote.operator("decline " + code.getTag());
        remote.waitFor(() -> text(R.id.deviceActivationMessage).equals(string(R.string.code_expired)), 8000);
        assertEquals(null, code.getTag());
        keys("OK");
        // OK on the message leaves no polling thread and returns to My devices.
        assertEquals(null, remote.main().authenticator.hashPollThread.get());
        assertEquals(View.VISIBLE, menu(R.id.menuPaneMyDevices).getVisibility());
    }

    @Test public void changesPassword() throws Exception {
        openMenu(6);
        keys("RIGHT", "OK");
        // Each row holds the current, new and confirmation passwords and the expected message:
        // same as current, mismatched confirmation, too short, and wrong current password.
        String[][] tries = {
                {"demo1234", "demo1234", "demo1234", string(R.string.new_password_unchanged)},
                {"demo1234", "newpass1", "newpass2", string(R.string.confirmation_invalid)},
                {"demo1234", "abc", "abc", string(R.string.new_password_too_short)},
                {"wrong", "newpass1", "newpass1", string(R.string.verify_current_password)}};
        for (String[] t : tries) {
            fill(t[0], t[1], t[2]);
            remote.waitFor(() -> text(R.id.menuMyAccountPasswordMessage).equals(t[3]), 5000);
            keys("RIGHT", "OK", "OK");
        }
        fill("demo1234", "newpass1", "newpass1");
        remote.waitFor(() -> text(R.id.menuMyAccountMessage).equals(string(R.string.password_changed)), 5000);
        assertEquals(View.VISIBLE, menu(R.id.menuPaneMyAccount).getVisibility());
    }

    void fill(String current, String password, String confirmation) throws Exception {
        remote.type(current);
        remote.key("DOWN");
        remote.type(password);
        remote.key("DOWN");
        remote.type(confirmation);
        // Then DOWN and OK to submit the form.
        keys("DOWN", "OK");
    }

    @Test public void logsOut() throws Exception {
        openMenu(6);
        keys("RIGHT", "RIGHT", "OK", "DOWN", "RIGHT", "OK");
        // Logging out puts the authenticator back into WAITING and makes the app ask the server
        // for a new registration, whose activation screen then shows.
        remote.waitFor(() -> remote.main().authenticator.state == Authenticator.AuthState.WAITING, 8000);
        assertTrue(remote.server.command("requests").contains("registration "));
        remote.waitFor(() -> remote.screen().contains("[activationCode]"), 5000);
    }
}
