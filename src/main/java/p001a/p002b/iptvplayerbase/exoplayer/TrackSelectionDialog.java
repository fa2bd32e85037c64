package p001a.p002b.iptvplayerbase.exoplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick video, audio and text tracks of the current media. The per-type dialog comes
 * from ExoPlayer's TrackSelectionDialogBuilder, and choices are written to the track selector's
 * parameters. With more than one type available a short list asks for the type first.
 */
public class TrackSelectionDialog extends DialogFragment {

    private static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Set once the type list opened a track dialog, which then owns the dismiss callback.
     */
    private boolean handedOver;

    /**
     * True when the current media has at least one video, audio or text track group. False
     * before tracks are known or without a selector.
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        return !getTrackTypesWithContent(trackSelector).isEmpty();
    }

    /**
     * The listener runs once, when the last dialog of this selection closes.
     */
    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Integer> trackTypes = getTrackTypesWithContent(trackSelector);
        if (trackTypes.size() == 1) {
            return buildTrackTypeDialog(trackTypes.get(0));
        }

        String[] names = new String[trackTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(getTitle(trackTypes.get(i)));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(com.google.android.exoplayer2.ui.R.string.exo_controls_settings_description)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list closes right after this click; the track dialog takes over.
                        handedOver = true;
                        Dialog trackDialog = buildTrackTypeDialog(trackTypes.get(which));
                        trackDialog.setOnDismissListener(onDismissListener);
                        trackDialog.show();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!handedOver && onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    private Dialog buildTrackTypeDialog(final int trackType) {
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        return new TrackSelectionDialogBuilder(requireContext(), getString(getTitle(trackType)),
                getTrackGroups(trackSelector, trackType),
                new TrackSelectionDialogBuilder.DialogCallback() {
                    @Override
                    public void onTracksSelected(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
                        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                                .clearOverridesOfType(trackType)
                                .setTrackTypeDisabled(trackType, isDisabled);
                        for (TrackSelectionOverride override : overrides.values()) {
                            builder.addOverride(override);
                        }
                        trackSelector.setParameters(builder);
                    }
                })
                .setIsDisabled(parameters.disabledTrackTypes.contains(trackType))
                .setOverrides(parameters.overrides)
                // Only subtitles get a "none" entry; turning off video or audio is not offered.
                .setShowDisableOption(trackType == C.TRACK_TYPE_TEXT)
                .build();
    }

    private static int getTitle(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_video;
            case C.TRACK_TYPE_AUDIO:
                return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_audio;
            default:
                return com.google.android.exoplayer2.ui.R.string.exo_track_selection_title_text;
        }
    }

    private static List<Integer> getTrackTypesWithContent(DefaultTrackSelector trackSelector) {
        List<Integer> trackTypes = new ArrayList<>();
        for (int trackType : TRACK_TYPES) {
            if (!getTrackGroups(trackSelector, trackType).isEmpty()) {
                trackTypes.add(trackType);
            }
        }
        return trackTypes;
    }

    /**
     * The groups of every renderer of the type, as the builder expects them. The selector does not
     * say which track plays now, so no track is marked selected; the dialog shows the parameters'
     * overrides instead.
     */
    private static List<Tracks.Group> getTrackGroups(DefaultTrackSelector trackSelector, int trackType) {
        List<Tracks.Group> groups = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
        if (info == null) {
            return groups;
        }
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != trackType) {
                continue;
            }
            TrackGroupArray trackGroups = info.getTrackGroups(renderer);
            for (int group = 0; group < trackGroups.length; group++) {
                TrackGroup trackGroup = trackGroups.get(group);
                int[] trackSupport = new int[trackGroup.length];
                for (int track = 0; track < trackGroup.length; track++) {
                    trackSupport[track] = info.getTrackSupport(renderer, group, track);
                }
                boolean adaptiveSupported = info.getAdaptiveSupport(renderer, group, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                groups.add(new Tracks.Group(trackGroup, adaptiveSupported, trackSupport, new boolean[trackGroup.length]));
            }
        }
        return groups;
    }
}
