package app.media;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

public abstract class OrtSessionHolder {
    /**
     * The field is volatile, so a session set on one thread is seen by others.
     */
    public static volatile OrtSession session;

    /**
     * The offline AI add-on's model, files/models/Kim_Vocal_2.onnx (ModelDownloader puts it there).
     */
    public static File modelFile(Context context) {
        return new File(new File(context.getFilesDir(), "models"), "Kim_Vocal_2.onnx");
    }

    /**
     * Opens the model once and keeps the session until the add-on is deleted (AddonActionTask
     * closes it and clears the field).
     */
    public static synchronized OrtSession load(Context context) throws OrtException, FileNotFoundException {
        OrtSession current = session;
        if (current != null) {
            return current;
        }
        File model = modelFile(context);
        if (!model.isFile()) {
            throw new FileNotFoundException("The offline AI add-on is not installed");
        }
        current = OrtEnvironment.getEnvironment().createSession(model.getAbsolutePath(), new OrtSession.SessionOptions());
        session = current;
        return current;
    }
}
