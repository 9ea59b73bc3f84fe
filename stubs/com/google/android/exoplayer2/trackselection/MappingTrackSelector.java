// Stand-in for ExoPlayer 2: maps the tracks of a source to the track types the player renders.
package com.google.android.exoplayer2.trackselection;

import android.media.MediaFormat;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

public abstract class MappingTrackSelector {
    protected MappedTrackInfo currentMappedTrackInfo;
    protected TrackSelectionArray currentSelections;

    /** The mapping of the current tracks, or null before a source is ready. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** The current selection, or null before a source is ready. */
    public final TrackSelectionArray getCurrentSelections() {
        return currentSelections;
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        /**
         * There is no EXCEEDS_CAPABILITIES value (2) in this stub, so a type is only ever playable
         * or unsupported, unlike ExoPlayer.
         */
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final TrackGroupArray trackGroups;
        private final SparseArray<List<Integer>> tracksByType;
        private final SparseIntArray supportByType;

        MappedTrackInfo(TrackGroupArray trackGroups, SparseArray<List<Integer>> tracksByType,
                SparseIntArray supportByType) {
            this.trackGroups = trackGroups;
            this.tracksByType = tracksByType;
            this.supportByType = supportByType;
        }

        /** The support of the given track type, one of the RENDERER_SUPPORT_ values. */
        public int getTypeSupport(int trackType) {
            return supportByType.get(trackType, RENDERER_SUPPORT_NO_TRACKS);
        }

        /** The indices of the tracks of the given type. */
        public List<Integer> getTracks(int trackType) {
            return tracksByType.get(trackType, java.util.Collections.emptyList());
        }

        public MediaFormat getFormat(int track) {
            return trackGroups.formats.get(track);
        }

        static int trackTypeOf(MediaFormat format) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime == null) {
                return C.INDEX_UNSET;
            }
            if (mime.startsWith("video/")) {
                return C.TRACK_TYPE_VIDEO;
            }
            if (mime.startsWith("audio/")) {
                return C.TRACK_TYPE_AUDIO;
            }
            // Every application/ type counts as text here, unlike ExoPlayer, which gives text only
            // for known subtitle types and gives metadata for types such as application/id3.
            return mime.startsWith("text/") || mime.startsWith("application/") ? C.TRACK_TYPE_TEXT : C.INDEX_UNSET;
        }
    }
}
