/*
 * Does one of three UI actions for a device activation code, picked by kind. Kind 0 draws the code
 * as a QR image in the menu pane and tags the image view with the code. Kind 1 and any other kind
 * act only if the new-device pane is still open and still shows that same code. So kind 0 must
 * have run for a code before the other kinds can match it, and a task left over from a replaced
 * code does nothing.
 */
package app.player2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import br.com.globallive.oletv.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class ActivationCodeTask implements Runnable {
  /**
   * Picks the branch in run: 0 renders the code, 1 opens the device list, and any other value
   * reports the code as expired.
   */
  public final int kind;
  public final PlayerFragment fragment;
  public final String code;

  public ActivationCodeTask(PlayerFragment fragment, String code, int kind) {
    this.kind = kind;
    this.fragment = fragment;
    this.code = code;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        if (fragment.menuPane != null) {
          ImageView activationCode = fragment.menuPane.findViewById(R.id.deviceActivationCode);
          // The bitmap and the encoder are both 200 by 200, so each matrix cell maps to one pixel.
          // If encoding throws, the blank bitmap is still shown and the tag is still set.
          Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
          int black = Color.BLACK;
          int white = Color.WHITE;
          try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < matrix.getWidth(); ++x) {
              for (int y = 0; y < matrix.getHeight(); ++y) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? black : white);
              }
            }
          } catch (WriterException error) {}
          // The tag records which code is on screen; the other branches compare against it.
          activationCode.setTag(code);
          activationCode.setImageBitmap(bitmap);
        }
        break;
      case 1:
        // Acts only while the menu exists, the new-device pane is visible and it shows this code,
        // so a stale task for an older code is ignored.
        if (fragment.menuPane != null &&
            fragment.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() ==
                View.VISIBLE &&
            code.equals(fragment.menuPane.findViewById(R.id.deviceActivationCode).getTag())) {
          // Fakes a press on the my-devices button, so control takes whatever path that button's
          // listener takes.
          fragment.menuPane.findViewById(R.id.menuButtonMyDevices).performClick();
        }
        break;
      default:
        if (fragment.menuPane != null &&
            fragment.menuPane.findViewById(R.id.menuPaneNewDevice).getVisibility() ==
                View.VISIBLE &&
            code.equals(fragment.menuPane.findViewById(R.id.deviceActivationCode).getTag())) {
          fragment.uiHandler.post(new MenuStatusUpdater(fragment, R.string.code_expired, 0));
        }
        break;
    }
  }
}
