/*
 * Bundles five small two-argument callbacks in one Function2 type, chosen by kind at construction.
 * Kind 0 forwards a progress fraction and text to an add-on installer listener. Kind 1 maps a pick
 * mode to an add target on the main activity and then hands it the picked uris. Kind 2 scales
 * progress into a 30 percent share. Kind 3 appends the target clip to a clip list, and every other
 * kind places an audio clip on the lowest free lane. Each case returns Unit.
 */
package app.media;

import com.renvatra.capcutapp.MainActivity;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * The kind value picks the behaviour of invoke and decides how both arguments and target are cast. A
 * kind with no case of its own runs the audio lane assignment.
 */
public final class ActionFunction implements Function2<Object, Object, Object> {
    public final int kind;
    public final Object target;

    public ActionFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Object target = this.target;
        Object unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                Float fraction = (Float) first;
                String text = (String) second;
                Intrinsics.checkNotNullParameter(text, "s");
                ((AddOnInstaller.Listener) target).onProgress(fraction, text);
                return unit;
            case 1:
                List uris = (List) first;
                PickMode pickMode = (PickMode) second;
                Intrinsics.checkNotNullParameter(uris, "uris");
                Intrinsics.checkNotNullParameter(pickMode, "mode");
                AddTarget addTarget;
                // The mode's ordinal maps to a target: 0 to ADD, 1 to OVERLAY and 2 to AUDIO. Any
                // other ordinal throws NoWhenBranchMatchedException before the activity is
                // touched.
                switch (pickMode.ordinal()) {
                    case 0:
                        addTarget = AddTarget.ADD;
                        break;
                    case 1:
                        addTarget = AddTarget.OVERLAY;
                        break;
                    case 2:
                        addTarget = AddTarget.AUDIO;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                MainActivity mainActivity = (MainActivity) target;
                // The field is written before handleUris is called, so it already holds the new
                // target during that call.
                mainActivity.addTarget = addTarget;
                mainActivity.handleUris(uris);
                return unit;
            case 2:
                ((ProgressCallback) target).report(((Float) first) * 0.3f, -1L, (String) second);
                return unit;
            case 3:
                List clips = (List) first;
                List layers = (List) second;
                Intrinsics.checkNotNullParameter(clips, "clips");
                Intrinsics.checkNotNullParameter(layers, "<unused var>");
                // Appends the target clip at the end of the first list, with no check for a clip
                // that is already there.
                clips.add((Clip) target);
                return unit;
            default:
                List videoClips = (List) first;
                List audioLayers = (List) second;
                Intrinsics.checkNotNullParameter(videoClips, "<unused var>");
                Intrinsics.checkNotNullParameter(audioLayers, "layers");
                AudioClip audioClip = (AudioClip) target;
                // Picks the lowest lane in which no other audio clip overlaps this one.
                int lane = 0;
                loop0:
                while (!audioLayers.isEmpty()) {
                    for (AudioClip other : (List<AudioClip>) audioLayers) {
                        // Two clips overlap only when each starts strictly before the other ends,
                        // so clips that just touch may share a lane, and clips with isVideo set
                        // are skipped. Example: this clip spans 1000 to 3000 ms and lane 0 holds
                        // 2000 to 4000, so lane becomes 1. If nothing on lane 1 overlaps, the scan
                        // ends and 1 is kept.
                        if (!other.isVideo && other.lane == lane && audioClip.timelineStartMs < other.getTimelineEndMs() && other.timelineStartMs < audioClip.getTimelineEndMs()) {
                            lane++;
                            // Restarts the scan over the whole list for the next lane, because a
                            // clip checked earlier may sit on that lane.
                            continue loop0;
                        }
                    }
                    break;
                }
                audioClip.lane = lane;
                // The clip joins the list only after its lane is set, so a later call on the same
                // list counts it as taken.
                audioLayers.add(audioClip);
                return unit;
        }
    }
}
