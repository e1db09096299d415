package app.media;

import android.text.Editable;
import android.text.TextWatcher;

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
    public final Object owner;

    public LinkWatcher(Object obj, int kind) {
        this.kind = kind;
        this.owner = obj;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Kind 0 drives the link panel preview, kind 1 calls resetCacheTimer on the main activity,
        // and any other kind reapplies the picker filter.
        switch (this.kind) {
            case 0:
                // Null text counts as empty, which hides the preview.
                String string = editable != null ? editable.toString() : null;
                if (string == null) {
                    string = "";
                }
                LinkImportPanel panel = (LinkImportPanel) this.owner;
                panel.getClass();
                // Only the first http or https run up to whitespace is used, so text around the
                // link is ignored.
                Pattern patternCompile = Pattern.compile("https?://\\S+");
                Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
                Matcher matcher = patternCompile.matcher(string);
                Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                Matcher matchResult = !matcher.find(0) ? null : matcher;
                String strGroup = matchResult != null ? matchResult.group() : null;
                String str = strGroup != null ? strGroup : "";
                // An unchanged url returns early, so edits that leave the link as it was start no
                // new check.
                if (str.equals(panel.currentUrl)) {
                    return;
                }
                panel.currentUrl = str;
                Job previousJob = panel.job;
                if (previousJob != null) {
                    previousJob.cancel(null);
                }
                if (str.length() == 0) {
                    panel.previewView.setVisibility(8);
                    // A null tag marks the preview as empty, and updateVisibility keeps it hidden
                    // on that basis.
                    panel.previewView.setTag(null);
                    return;
                }
                panel.previewView.setVisibility(0);
                // The tag holds the url being checked and lets updateVisibility keep the preview
                // shown.
                panel.previewView.setTag(str);
                panel.checkingRow.setVisibility(0);
                panel.previewTitle.setVisibility(8);
                panel.previewImage.setImageDrawable(null);
                panel.statusLabel.setText("Checking link…");
                panel.urlText.setText(str);
                MainActivity mainActivity = panel.activity;
                // The job is kept on the panel so the next url change can reach it.
                panel.job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LinkDownloadTask(mainActivity, str, panel, null));
                return;
            case 1:
                ((MainActivity) this.owner).resetCacheTimer();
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

    /**
     * Nothing happens before or during a change for any kind; only afterTextChanged acts.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
