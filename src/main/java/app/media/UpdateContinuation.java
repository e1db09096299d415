package app.media;

public final class UpdateContinuation extends t2.c_2 {
    public Object result;
    public int label;
    public final StemSeparator owner;

    public UpdateContinuation(StemSeparator stemSeparator, t2.c_2 continuation) {
        super(continuation);
        this.owner = stemSeparator;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // The result is stored and the sign bit of label is set before downloadStem is called
        // again with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.downloadStem(null, null, null, this);
    }
}
