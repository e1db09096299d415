// Stand-in: media3-effect FinalShaderProgramWrapper / pipeline end.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package effects;

public final class EffectsPipeline {
    public Output output;

    public interface Output {
        void onEnded(Object payload);
    }
}
