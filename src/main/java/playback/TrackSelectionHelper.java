/*
 * Keeps an ExoPlayer's audio, text and video tracks grouped as RendererTracks, GroupTracks and
 * Track, and applies a choice to the DefaultTrackSelector. Each Track carries an index, and label
 * lookups and select find a track by matching that index through the nested lists. Applying a
 * choice rebuilds the selector parameters: the renderer's overrides are cleared before any new one
 * is set, and setParameters applies the result. Nothing in this class fills the lists, counts or
 * label maps.
 */
package playback;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TrackSelectionHelper {
    public final ExoPlayer player;
    public final DefaultTrackSelector trackSelector;
    public int audioTrackCount;
    public int textTrackCount;
    public ArrayList<RendererTracks> audioGroups = new ArrayList<>();
    public ArrayList<RendererTracks> textGroups = new ArrayList<>();
    public ArrayList<RendererTracks> videoGroups = new ArrayList<>();
    public final LinkedHashMap<String, Integer> videoLabelCounts = new LinkedHashMap<>();
    public final LinkedHashMap<String, Integer> audioLabelCounts = new LinkedHashMap<>();
    public final LinkedHashMap<String, Integer> textLabelCounts = new LinkedHashMap<>();
    public Object lastItem;
    /**
     * getAudioLabel and getTextLabel resolve these against Track.index and return null when no
     * track carries that value.
     */
    public int selectedAudio;
    public int selectedText = -1;

    public TrackSelectionHelper(ExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    public String getAudioLabel() {
        return label(audioGroups, selectedAudio);
    }

    public String getTextLabel() {
        return label(textGroups, selectedText);
    }

    /**
     * Searches every renderer, group and track in order. If two tracks share an index, the first
     * in list order is returned.
     */
    private static String label(ArrayList<RendererTracks> list, int index) {
        for (RendererTracks rendererTracks : list) {
            for (GroupTracks groupTracks : rendererTracks.groups) {
                for (Track track : groupTracks.tracks) {
                    if (track.index == index) {
                        return track.label;
                    }
                }
            }
        }
        return null;
    }

    public final class RendererTracks {
        public final int renderer;
        public final TrackGroupArray trackGroups;
        /**
         * Taken from the outer helper when the instance is created, so each RendererTracks keeps
         * the selector it was built with.
         */
        public final DefaultTrackSelector selector = trackSelector;
        public int trackCount;
        public final ArrayList<GroupTracks> groups = new ArrayList<>();

        public RendererTracks(int renderer, TrackGroupArray trackGroups) {
            this.renderer = renderer;
            this.trackGroups = trackGroups;
        }

        /**
         * Disables the renderer first and enables it again only if some track's index matches. An
         * index that matches nothing, such as -1, leaves the renderer switched off. If several
         * tracks match, the last one's override is kept, because the selector holds one override
         * per renderer and group array.
         */
        public static void select(RendererTracks rendererTracks, int index) {
            DefaultTrackSelector.Parameters.Builder builder = rendererTracks.selector.buildUponParameters();
            builder.clearSelectionOverrides(rendererTracks.renderer);
            builder.setRendererDisabled(rendererTracks.renderer, true);
            for (GroupTracks groupTracks : rendererTracks.groups) {
                for (Track track : groupTracks.tracks) {
                    if (track.index == index) {
                        builder.setRendererDisabled(rendererTracks.renderer, false);
                        builder.setSelectionOverride(rendererTracks.renderer, rendererTracks.trackGroups,
                                new DefaultTrackSelector.SelectionOverride(groupTracks.group, track.track));
                    }
                }
            }
            rendererTracks.selector.setParameters(builder);
        }

        /**
         * Preference 2 picks the highest-bitrate track across all groups, and 3 the lowest. For
         * bitrates 800, 2500 and 1200, 2 gives 2500 and 3 gives 800. Strict comparison keeps the
         * first track on ties. Any other preference, or no tracks, leaves only the cleared
         * overrides, so the selector chooses by itself. Unlike select, the renderer's disabled
         * flag is left unchanged.
         */
        public static void selectVideo(RendererTracks rendererTracks, int preference) {
            DefaultTrackSelector.Parameters.Builder builder = rendererTracks.selector.buildUponParameters();
            builder.clearSelectionOverrides(rendererTracks.renderer);
            Track chosen = null;
            GroupTracks chosenGroup = null;
            if (preference == 2 || preference == 3) {
                for (GroupTracks groupTracks : rendererTracks.groups) {
                    for (Track track : groupTracks.tracks) {
                        if (chosen == null || (preference == 2 ? track.bitrate > chosen.bitrate : track.bitrate < chosen.bitrate)) {
                            chosen = track;
                            chosenGroup = groupTracks;
                        }
                    }
                }
            }
            if (chosen != null) {
                builder.setSelectionOverride(rendererTracks.renderer, rendererTracks.trackGroups,
                        new DefaultTrackSelector.SelectionOverride(chosenGroup.group, chosen.track));
            }
            rendererTracks.selector.setParameters(builder);
        }
    }

    public final class GroupTracks {
        public final int group;
        public final int length;
        public final ArrayList<Track> tracks = new ArrayList<>();

        public GroupTracks(int group, int length) {
            this.group = group;
            this.length = length;
        }

        /**
         * A number above 1 is appended to the label: "English" with 2 becomes "English 2", while 0
         * or 1 leaves the label bare.
         */
        public static void addTrack(GroupTracks groupTracks, int track, String label, int bitrate, int number) {
            groupTracks.tracks.add(new Track(track, number > 1 ? label + " " + number : label, bitrate));
        }
    }

    public static final class Track {
        public final int track;
        public final int bitrate;
        /**
         * The value select and the label lookups match against; it stays -1 until assigned
         * elsewhere.
         */
        public int index = -1;
        public String label;

        public Track(int track, String label, int bitrate) {
            this.track = track;
            this.label = label;
            this.bitrate = bitrate;
        }
    }
}
