/*
 * Turns a uri and a mime type, held in shared references, into a share chooser or a view intent
 * started from MainActivity. The references are read on each click, so later assignments take
 * effect and a null uri makes the click do nothing.
 */
package app.media;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.renvatra.capcutapp.MainActivity;

import kotlin.jvm.internal.Ref;

/** Shares (action 0) or opens (otherwise) the file held in the captured reference. */
public final class FileActionListener implements View.OnClickListener {
    public final int action;
    public final Ref.ObjectRef fileRef;
    public final MainActivity activity;
    public final Ref.ObjectRef mimeRef;

    public FileActionListener(Ref.ObjectRef fileRef, MainActivity activity, Ref.ObjectRef mimeRef, int action) {
        this.action = action;
        this.fileRef = fileRef;
        this.activity = activity;
        this.mimeRef = mimeRef;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        final Ref.ObjectRef mimeRef = this.mimeRef;
        final Ref.ObjectRef fileRef = this.fileRef;
        switch (this.action) {
            case 0: {
                Uri uri = (Uri) fileRef.element;
                if (uri != null) {
                    String mime = (String) mimeRef.element;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(mime);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The grant lets the receiving app read the uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // The chooser is shown even when only one app matches; a failure here is
                        // only logged.
                        activity.startActivity(Intent.createChooser(intent, "Share"));
                    } catch (Exception e) {
                        Log.w("CapcutApp", "Share failed", e);
                    }
                }
                return;
            }
            default: {
                Uri uri = (Uri) fileRef.element;
                if (uri != null) {
                    String mime = (String) mimeRef.element;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setDataAndType is used because calling setData and setType separately makes
                    // each clear the other's value.
                    intent.setDataAndType(uri, mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Opening, unlike sharing, reports failure to the user, e.g. when no
                        // installed app handles the mime type.
                        activity.showMessage("No app to open it: " + e.getMessage());
                    }
                }
                return;
            }
        }
    }
}
