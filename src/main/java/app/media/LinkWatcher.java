/*
 * Reacts to text edits for three kinds of owner, chosen by kind: a LinkImportPanel, a MainActivity
 * or a MediaPickerSheet. For the link panel it takes the first http or https link out of the text.
 * When that link changes, it cancels the panel's earlier check, puts the preview views into a
 * checking state and launches a LinkDownloadTask in the activity's lifecycle scope, keeping the
 * new Job on the panel. Only afterTextChanged does any work.
 */
package app.media;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renvatra.capcutapp.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class LinkWatcher implements TextWatcher {
    public final int kind;
    /**
     * This is cast to the owner type that matches kind when it is used, so a mismatched pair fails
     * with a ClassCastException.
     */
    public final Object owner;

    public LinkWatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Kind 0 drives the link panel preview, kind 1 calls scheduleSave on the main activity,
        // and any other kind reapplies the picker filter.
        switch (this.kind) {
            case 0:
                String text = editable != null ? editable.toString() : null;
                if (text == null) {
                    text = "";
                }
                LinkImportPanel panel = (LinkImportPanel) this.owner;
                Pattern pattern = Pattern.compile("https?://\\S+");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                Matcher matcher = pattern.matcher(text);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                Matcher found = !matcher.find(0) ? null : matcher;
                String match = found != null ? found.group() : null;
                String url = match != null ? match : "";
                // Ignores edits that leave the extracted link unchanged, such as typing around it,
                // so the check is not restarted.
                if (url.equals(panel.currentUrl)) {
                    return;
                }
                panel.currentUrl = url;
                Job previousJob = panel.job;
                // Asks the earlier check to stop before the job slot is reused, so only the newest
                // link's check is held there.
                if (previousJob != null) {
                    previousJob.cancel(null);
                }
                // With no link, the preview is hidden and its tag is cleared, which makes
                // LinkImportPanel.updateVisibility keep it hidden.
                if (url.length() == 0) {
                    panel.previewView.setVisibility(View.GONE);
                    panel.previewView.setTag(null);
                    return;
                }
                panel.previewView.setVisibility(View.VISIBLE);
                // The tag marks the preview as active for updateVisibility. The views below show a
                // checking state, with the title hidden and the image cleared.
                panel.previewView.setTag(url);
                panel.checkingRow.setVisibility(View.VISIBLE);
                panel.previewTitle.setVisibility(View.GONE);
                panel.previewImage.setImageDrawable(null);
                panel.statusLabel.setText("Checking link…");
                panel.urlText.setText(url);
                MainActivity mainActivity = panel.activity;
                // Launched in the activity's lifecycleScope, so it is cancelled when that
                // lifecycle is destroyed.
                panel.job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LinkDownloadTask(mainActivity, url, panel, null));
                return;
            case 1:
                ((MainActivity) this.owner).scheduleSave();
                return;
            default:
                ((MediaPickerSheet) this.owner).applyFilter();
                return;
        }
    }

    private final void beforeLinkChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    private final void onLinkChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    private final void beforeSearchChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    private final void onSearchChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    private final void beforeFilterChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    private final void onFilterChanged(int i, int i1, int i2, CharSequence charSequence) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Does nothing for any kind; only the final text read in afterTextChanged is used.
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }
}
