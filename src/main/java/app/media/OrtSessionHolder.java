package app.media;

import ai.onnxruntime.OrtSession;

public abstract class OrtSessionHolder {
    /**
     * The field is volatile, so a session set on one thread is seen by others.
     */
    public static volatile OrtSession session;
}
