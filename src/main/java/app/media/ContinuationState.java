package app.media;

public final class ContinuationState extends t2.c_2 {
    public Object input;
    public int labelBits;
    public Object lastValue;
    public final AddOnInstaller owner;
    public R2.a_2 coroutine;

    public ContinuationState(AddOnInstaller addOnInstaller, t2.c_2 continuation) {
        super(continuation);
        this.owner = addOnInstaller;
    }

    @Override
    public final Object m(Object obj) {
        this.input = obj;
        // Stores the result and sets the top bit of labelBits, then re-enters installAddons with
        // this same state object.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.installAddons(null, this);
    }
}
