package start;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/** The box's camera (Robolectric's shadow): what it sees is a preview frame showing a QR code. */
public final class Camera {

    /** The box's cameras: a front one (0) and a back one (1). */
    public static void install() {
        for (int facing : new int[] {android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1, info);
        }
    }

    /** Feeds the activity's open scanner camera one NV21 preview frame with a QR code of the text; false without one. */
    public static boolean scan(Activity activity, String text) throws Exception {
        android.hardware.Camera camera = open(activity);
        if (camera == null) return false;
        // If the preview has not started, its surface view first gets a surface so the preview
        // callback can run.
        if (!shadowOf(camera).isPreviewing()) surface(find(activity.getWindow().getDecorView(), CameraPreview.class), new HashSet<>());
        Size size = camera.getParameters().getPreviewSize();
        // For a 640x480 preview: side 240, left 200, top 120, so the code sits in the middle.
        int side = Math.min(size.width, size.height) / 2, left = (size.width - side) / 2, top = (size.height - side) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size Y plane followed by interleaved VU at quarter resolution. 640x480
        // gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A luma of 255 makes the background white.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // A chroma of 128 means no color.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules get a luma of 0.
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return true;
    }

    /** The camera the activity's scanner has open, or null. */
    public static android.hardware.Camera open(Activity activity) throws ReflectiveOperationException {
        BarcodeScannerView scanner = find(activity.getWindow().getDecorView(), BarcodeScannerView.class);
        if (scanner == null) return null;
        // mCameraWrapper is private to the scanner library, so this fails with
        // NoSuchFieldException if that field is renamed.
        Field field = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        field.setAccessible(true);
        CameraWrapper wrapper = (CameraWrapper) field.get(scanner);
        return wrapper == null ? null : wrapper.mCamera;
    }

    /**
     * The box's display gives a surface view its surface (Robolectric's holder has none), so a preview starts or a
     * player renders: told to each of the holder's callbacks that is not in the told set yet.
     */
    static void surface(SurfaceView view, Set<SurfaceHolder.Callback> told) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface();
        // The proxy hands out the new surface and forwards every other call to Robolectric's
        // holder.
        SurfaceHolder shown = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(holder, args));
        // Iterates a copy, so a callback that changes the holder's list does not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // A callback already in the told set is skipped, so a second call reaches only
            // callbacks added since.
            if (!told.add(callback)) continue;
            callback.surfaceCreated(shown);
            callback.surfaceChanged(shown, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
    }

    /**
     * Depth-first search: the view itself first, then its children in order. Returns null when
     * nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
