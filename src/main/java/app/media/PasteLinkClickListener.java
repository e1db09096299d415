/*
 * Handles the two buttons of the link import panel, chosen by kind. Kind 0 pastes the first web
 * link from the clipboard into the URL field; any other kind starts a background download of that
 * field's link. The download path checks the paid-feature gate and the add-on, then picks a
 * resolution from the quality chips. It takes a title from the panel's status label or the link's
 * host and queues the job with DownloadJobs. Finally it clears the field and closes both sheets.
 */
package app.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.view.View;

import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PasteLinkClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final LinkImportPanel panel;

    public PasteLinkClickListener(MainActivity activity, LinkImportPanel panel, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Paste the first http(s) link found on the clipboard into the link field.
                LinkImportPanel linkImportPanel = this.panel;
                MainActivity mainActivity = this.activity;
                ClipboardManager clipboardManager = mainActivity.getSystemService(ClipboardManager.class);
                String pastedLink = null;
                String clipText = null;
                // A missing clipboard service, no clip, or a clip with zero items all lead to
                // empty text.
                ClipData primaryClip = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
                if (primaryClip != null) {
                    if (primaryClip.getItemCount() <= 0) {
                        primaryClip = null;
                    }
                    ClipData.Item item;
                    CharSequence itemText;
                    // coerceToText also turns non-text items, such as a uri or an intent, into
                    // text.
                    if (!(primaryClip == null || (item = primaryClip.getItemAt(0)) == null || (itemText = item.coerceToText(mainActivity)) == null)) {
                        clipText = itemText.toString();
                    }
                }
                if (clipText == null) {
                    clipText = "";
                }
                Pattern linkPattern = Pattern.compile("https?://\\S+");
                Matcher matcher = linkPattern.matcher(clipText);
                Matcher matchResult = !matcher.find(0) ? null : matcher;
                if (matchResult != null) {
                    String group = matchResult.group();
                    pastedLink = group;
                }
                if (pastedLink == null) {
                    mainActivity.showMessage("No link copied. Copy a link in Instagram, YouTube or TikTok first.");
                    return;
                }
                linkImportPanel.urlInput.setText(pastedLink);
                // Puts the cursor after the pasted text.
                linkImportPanel.urlInput.setSelection(pastedLink.length());
                return;
            default:
                // Start a background download of the entered link.
                MainActivity mainActivity2 = this.activity;
                LinkImportPanel linkImportPanel2 = this.panel;
                if (FeatureGate.checkPaidFeature(mainActivity2, "downloader", "Link downloader")) {
                    AddonType addonType = AddonType.DOWNLOADER;
                    if (!AddOnInstaller.isInstalled(mainActivity2, addonType)) {
                        // If the downloader add-on is missing, the user is asked to install it and
                        // this click stops without queuing the link.
                        FeatureGate.confirmAddOnDownload(mainActivity2, LifecycleOwnerKt.getLifecycleScope(mainActivity2), addonType, new EditorActionRunner(mainActivity2, 19));
                        return;
                    }
                    Editable text = linkImportPanel2.urlInput.getText();
                    String title = null;
                    String link = text == null ? null : StringsKt.trim(text.toString()).toString();
                    if (link == null) {
                        link = "";
                    }
                    // Case-sensitive prefix check on the trimmed text; anything not starting with
                    // "http" is rejected.
                    if (!StringsKt.startsWith(link, "http", false)) {
                        mainActivity2.showMessage("Paste a valid link");
                        return;
                    }
                    int checkedChipId = linkImportPanel2.qualityChips.getCheckedChipId();
                    // The chips map to 1440, 2160, 720 or audio; any other id, including no
                    // checked chip, gives P1080.
                    ExportResolution exportResolution = checkedChipId == R.id.chipQ1440 ? ExportResolution.P1440 : checkedChipId == R.id.chipQ2160 ? ExportResolution.P2160 : checkedChipId == R.id.chipQ720 ? ExportResolution.P720 : checkedChipId == R.id.chipQAudio ? ExportResolution.AUDIO : ExportResolution.P1080;
                    CharSequence statusText = linkImportPanel2.statusLabel.getText();
                    if (statusText != null) {
                        title = statusText.toString();
                    }
                    if (title == null) {
                        title = "";
                    }
                    // Without a resolved title for this link, fall back to its host name.
                    if (!Intrinsics.areEqual(linkImportPanel2.previewView.getTag(), link) || StringsKt.isBlank(title) || StringsKt.startsWith(title, "Checking", false) || StringsKt.startsWith(title, "Couldn", false) || StringsKt.startsWith(title, "Sign in", false)) {
                        // The status label is used as the title only if the preview is tagged with
                        // this exact link and the label is not blank. Labels starting with
                        // Checking, Couldn or Sign in are also skipped.
                        Object hostOrFailure;
                        try {
                            String host = new URI(link).getHost();
                            if (host == null) {
                                host = "";
                            }
                            hostOrFailure = StringsKt.startsWith(host, "www.", false) ? host.substring(4) : host;
                        } catch (Throwable th) {
                            // An unparsable link throws URISyntaxException, which is kept as a
                            // failure and turned into the title "Link".
                            hostOrFailure = ResultKt.createFailure(th);
                        }
                        if (hostOrFailure instanceof Failure) {
                            hostOrFailure = "Link";
                        }
                        title = (String) hostOrFailure;
                    }
                    mainActivity2.prepareDownload();
                    // Files the download under the editor's current project id and name.
                    DownloadJobs.enqueue(mainActivity2, mainActivity2.projectId, mainActivity2.projectName, link, title, exportResolution);
                    linkImportPanel2.urlInput.setText("");
                    // After the status shows, the picker sheet is dismissed; the lazy getValue
                    // creates it if it was never built. The link sheet is dismissed too when one
                    // exists.
                    mainActivity2.showStatus("Downloading in the background — tap the circle at the top to see progress.");
                    ((MediaPickerSheet) mainActivity2.mediaPickerLazy.getValue()).sheet.dismiss();
                    android.app.Dialog linkSheet = mainActivity2.linkSheet;
                    if (linkSheet != null) {
                        linkSheet.dismiss();
                    }
                    mainActivity2.showMessage("Downloading in the background. You can keep editing or leave this project.");
                    mainActivity2.refreshDownloads();
                    return;
                }
                // Reached only when the paid-feature gate returns false.
                return;
        }
    }
}
