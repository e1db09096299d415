package app.media;

import com.renvatra.capcutapp.MainActivity;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * The kind value picks the behaviour of d and decides how both arguments and target are cast. A
 * kind with no case of its own runs the audio lane assignment.
 */
public final class ActionFunction implements Function2<Object, Object, Object> {
    public final int kind;
    public final Object target;

    public ActionFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object obj3 = this.target;
        Object unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                Float value = (Float) obj;
                String str = (String) obj2;
                Intrinsics.checkNotNullParameter(str, "s");
                ((AddOnInstaller.Listener) obj3).onProgress(value, str);
                return unit;
            case 1:
                List list = (List) obj;
                PickMode pickMode = (PickMode) obj2;
                int i = MainActivity.sessionSeed;
                Intrinsics.checkNotNullParameter(list, "uris");
                Intrinsics.checkNotNullParameter(pickMode, "mode");
                AddTarget addTarget;
                // PickMode ordinals 0, 1 and 2 map to ADD, OVERLAY and AUDIO, so reordering
                // PickMode changes this mapping. Any other ordinal reaches the throw.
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
                MainActivity mainActivity = (MainActivity) obj3;
                // addTarget is set before handleUris so the URIs are handled under the chosen
                // mode.
                mainActivity.addTarget = addTarget;
                mainActivity.handleUris(list);
                return unit;
            case 2:
                ((ProgressCallback) obj3).report(((Float) obj) * 0.3f, -1L, (String) obj2);
                return unit;
            case 3:
                List list2 = (List) obj;
                List list3 = (List) obj2;
                Intrinsics.checkNotNullParameter(list2, "clips");
                Intrinsics.checkNotNullParameter(list3, "<unused var>");
                list2.add((Clip) obj3);
                return unit;
            default:
                List list4 = (List) obj;
                List list5 = (List) obj2;
                Intrinsics.checkNotNullParameter(list4, "<unused var>");
                Intrinsics.checkNotNullParameter(list5, "layers");
                AudioClip audioClip = (AudioClip) obj3;
                // Picks the lowest lane in which no other audio clip overlaps this one.
                int i2 = 0;
                // Video clips never block a lane. The overlap test is strict, so a clip ending at
                // 5000 ms and one starting at 5000 ms may share a lane. If lanes 0 and 1 both
                // overlap, the clip gets lane 2.
                loop0:
                while (!list5.isEmpty()) {
                    for (AudioClip other : (List<AudioClip>) list5) {
                        if (!other.isVideo && other.lane == i2 && audioClip.timelineStartMs < other.getTimelineEndMs() && other.timelineStartMs < audioClip.getTimelineEndMs()) {
                            i2++;
                            continue loop0;
                        }
                    }
                    break;
                }
                audioClip.lane = i2;
                list5.add(audioClip);
                return unit;
        }
    }
}
