package start;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowView;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the set-top box gives the app that Robolectric doesn't: the installed package's signature, its decoders, a
 * remote control instead of a touch screen (no touch mode), and view animations that run on drawn frames.
 */
public final class Box {

    public static void prepare() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name);
        info.signingInfo = new SigningInfo();
        // Gives the package a signing certificate, so code reading its signature finds one.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature("0a0b0c0d")});
        // Out of touch mode, focus moves by keys as with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // view animations run on the frames the display draws (Remote.settle), not on Robolectric's own timer
        ShadowView.setUseRealViewAnimations(true);
        // a frame comes when the clock reaches it; Robolectric's default moves the clock on by a frame at each one
        ShadowChoreographer.setPaused(true);
        // Resetting first keeps a second prepare from adding the decoders twice.
        ShadowMediaCodecList.reset();
        decoder("video/avc");
        decoder("audio/mp4a-latm");
    }

    /** The box's decoders, as Robolectric's MediaCodec offers them: samples pass through. */
    static void decoder(String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (mime.startsWith("video")) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            // The video decoder advertises an AVC profile and level and a flexible YUV420 color
            // format.
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
            caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                    .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("box." + mime).setCapabilities(caps.build()).build());
        ShadowMediaCodec.addDecoder("box." + mime, new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> {
            if (mime.startsWith("video")) {
                // Video samples pass through unchanged.
                out.put(in);
            } else {
                // a frame of silence for each one taken, so the audio clock (playback time) runs
                in.position(in.limit());
                out.put(new byte[4]);
            }
        }));
    }
}
