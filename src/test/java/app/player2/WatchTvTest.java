package app.player2;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class WatchTvTest {
    Remote remote;

    @Before public void up() throws Exception {
        decoder("video/avc");
        decoder("audio/mp4a-latm");
        remote = new Remote();
    }

    @After public void down() throws Exception { remote.stop(); }

    /** The box's decoders: Robolectric's MediaCodec passing the samples through. */
    static void decoder(String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (mime.startsWith("video")) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62;
            caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                    .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("box." + mime).setCapabilities(caps.build()).build());
        ShadowMediaCodec.addDecoder("box." + mime, new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> {
            if (mime.startsWith("video")) out.put(in); else in.position(in.limit());
        }));
    }

    @Test public void explore() throws Exception {
        remote.signIn();
        remote.settle(4000);
        PlayerFragment f = (PlayerFragment) remote.main().playerFragment;
        System.out.println("STATE " + (f == null ? "nofrag" : f.player.exoPlayer.getPlaybackState() + " item " + f.player.getCurrentItem()));
        System.out.println("S1\n" + remote.screen());
        remote.key("OK");
        System.out.println("S2\n" + remote.screen());
        remote.key("OK");
        System.out.println("S3\n" + remote.screen());
        remote.key("CHANNEL UP");
        remote.settle(3000);
        System.out.println("STATE " + f.player.exoPlayer.getPlaybackState() + " item " + f.player.getCurrentItem());
        System.out.println("S4\n" + remote.screen());
    }
}
