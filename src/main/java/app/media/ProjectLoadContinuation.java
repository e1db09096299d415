package app.media;

import java.io.File;

import org.json.JSONException;

public final class ProjectLoadContinuation extends t2.c_2 {
    public Object L$0;
    public Object L$1;
    public File L$2;
    public String L$3;
    public int label;
    public Object result;

    public ProjectLoadContinuation(r2.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) throws DownloadException, JSONException {
        this.result = obj;
        // The result is stored and the sign bit of label is set before runSeparation is called
        // again with this object.
        this.label |= Integer.MIN_VALUE;
        StemSeparator stemSeparator = StemSeparator.INSTANCE;
        return StemSeparator.runSeparation(null, null, this);
    }
}
