package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start: reads remote-control lines and prints what a viewer sees after each.
 * Lines: UP DOWN LEFT RIGHT OK BACK MENU GUIDE DEL 0-9, "CHANNEL UP", "CHANNEL DOWN", "hold <key>", plain text (typed
 * into the focused field), "scan <text>", "shot <file.png>", "wait <seconds>", "home", "home <id>",
 * "server <operator line>", "quit". While no line is waiting, the app runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void run() throws Exception {
        Camera.install();
        Remote remote = new Remote();
        System.out.println("API replacement at " + remote.server.baseUrl());
        remote.start();
        show(remote);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line;
            while ((line = lines.poll()) == null) remote.settle(100);
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            if (line.startsWith("server ")) {
                System.out.println(remote.operator(line.substring(7)));
            } else if (line.startsWith("scan ")) {
                if (!Camera.scan(remote.current, line.substring(5))) {
                    System.out.println("(no camera preview is open)");
                }
                remote.settle(500);
                remote.follow();
            } else if (line.startsWith("hold ")) {
                remote.hold(line.substring(5).trim());
            } else if (line.equals("home")) {
                System.out.print(remote.home());
                continue;
            } else if (line.startsWith("home ")) {
                remote.home(Integer.parseInt(line.substring(5).trim()));
            } else if (line.startsWith("wait ")) {
                remote.settle((long) (Double.parseDouble(line.substring(5)) * 1000));
            } else if (line.startsWith("shot ")) {
                View root = remote.current.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(line.substring(5).trim())) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + line.substring(5).trim());
                continue;
            } else if (Remote.isKey(line)) {
                remote.key(line);
            } else if (!remote.type(line)) {
                System.out.println("(no text field has focus)");
            }
            show(remote);
        }
        remote.stop();
    }

    static int toasts;

    /** The screen, after the text of a toast shown since the last line. */
    static void show(Remote remote) {
        String toast = ShadowToast.shownToastCount() > toasts ? "  [toast] " + ShadowToast.getTextOfLatestToast() + "\n" : "";
        toasts = ShadowToast.shownToastCount();
        System.out.println("---- screen\n" + toast + remote.screen());
    }
}
