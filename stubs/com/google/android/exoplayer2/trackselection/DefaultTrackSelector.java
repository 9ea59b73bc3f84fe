// Stand-in for ExoPlayer 2: selects one track per type, from the user's choice in its Parameters where there is one,
// else through its TrackSelection.Factory among the playable tracks.
package com.google.android.exoplayer2.trackselection;

import android.media.MediaFormat;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = new Parameters(new SparseIntArray());
    private Runnable invalidationListener;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** Sets the parameters; the player selects its tracks again. */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /** The current parameters. */
    public Parameters getParameters() {
        return parameters;
    }

    public void setInvalidationListener(Runnable listener) {
        invalidationListener = listener;
    }

    /** Maps the tracks by type and selects one of each type. */
    public TrackSelectionArray selectTracks(TrackGroupArray trackGroups, DefaultRenderersFactory renderersFactory) {
        SparseArray<List<Integer>> tracksByType = new SparseArray<>();
        SparseArray<List<Integer>> playableByType = new SparseArray<>();
        SparseIntArray support = new SparseIntArray();
        for (int track = 0; track < trackGroups.formats.size(); track++) {
            MediaFormat format = trackGroups.formats.get(track);
            int type = MappedTrackInfo.trackTypeOf(format);
            if (type == C.INDEX_UNSET) {
                continue;
            }
            addTo(tracksByType, type, track);
            // Text tracks count as playable here without any check, unlike ExoPlayer, which asks
            // its text renderer whether it supports the format.
            boolean playable = type == C.TRACK_TYPE_TEXT || renderersFactory.supportsFormat(format);
            if (playable) {
                addTo(playableByType, type, track);
            }
            support.put(type, playable || support.get(type) == MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS
                    ? MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS
                    : MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS);
        }
        currentMappedTrackInfo = new MappedTrackInfo(trackGroups, tracksByType, support);
        SparseIntArray selections = new SparseIntArray();
        for (int i = 0; i < tracksByType.size(); i++) {
            int type = tracksByType.keyAt(i);
            int override = parameters.getOverride(type);
            List<Integer> playable = playableByType.get(type);
            if (override == Parameters.TRACK_NONE || tracksByType.valueAt(i).contains(override)) {
                selections.put(type, override);
            } else if (playable != null) {
                selections.put(type, trackSelectionFactory.select(playable));
            }
        }
        currentSelections = new TrackSelectionArray(selections);
        return currentSelections;
    }

    private static void addTo(SparseArray<List<Integer>> lists, int type, int track) {
        if (lists.get(type) == null) {
            lists.put(type, new ArrayList<>());
        }
        lists.get(type).add(track);
    }

    /** The user's track choices per type: a track index, or TRACK_NONE to switch the type off. */
    public static final class Parameters implements Parcelable {
        public static final int TRACK_NONE = -2;
        private static final int NO_OVERRIDE = -1;

        private final SparseIntArray overrides;

        Parameters(SparseIntArray overrides) {
            this.overrides = overrides;
        }

        public int getOverride(int trackType) {
            return overrides.get(trackType, NO_OVERRIDE);
        }

        /** These parameters with the given choice for the type. */
        public Parameters withOverride(int trackType, int track) {
            SparseIntArray copy = overrides.clone();
            copy.put(trackType, track);
            return new Parameters(copy);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(overrides.size());
            for (int i = 0; i < overrides.size(); i++) {
                dest.writeInt(overrides.keyAt(i));
                dest.writeInt(overrides.valueAt(i));
            }
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                SparseIntArray overrides = new SparseIntArray();
                for (int n = source.readInt(); n > 0; n--) {
                    overrides.put(source.readInt(), source.readInt());
                }
                return new Parameters(overrides);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /** Builds Parameters; build() gives the defaults, with no choices made. */
    public static final class ParametersBuilder {
        /**
         * This always gives empty parameters, unlike ExoPlayer's builder, whose setters and
         * starting parameters change what build() returns.
         */
        public Parameters build() {
            return new Parameters(new SparseIntArray());
        }
    }
}
