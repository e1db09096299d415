/*
 * Binds the link-import section under root. The constructor looks up the URL field, the chips, the
 * preview and the status views, wires the buttons and a LinkWatcher, and registers refresh
 * callbacks on the activity. updateVisibility chooses which children of root are shown from three
 * inputs: the downloader's install state, the preview view's tag and the activity's
 * downloadInProgress flag. LinkWatcher sets that tag to the URL it is checking, or to null, and
 * replaces job on each new link, so the watcher and updateVisibility share the tag as their
 * signal.
 */
package app.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.renvatra.capcutapp.MainActivity;
import com.renvatra.capcutapp.R;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

public final class LinkImportPanel {
    /**
     * The running link-check coroutine, or null; LinkWatcher cancels it before it starts a check
     * for a new link.
     */
    public Job job;
    public final MainActivity activity;
    public final View root;
    public final TextInputEditText urlInput;
    public final ChipGroup hostChips;
    /** The quality chips (chipQ720 … chipQAudio) read when a download starts. */
    public final ChipGroup qualityChips;
    public final TextView linkStatus;
    public final View previewView;
    public final ImageView previewImage;
    public final TextView previewTitle;
    public final View checkingRow;
    public final TextView statusLabel;
    public final TextView urlText;
    /**
     * The last link taken from the input. It starts empty, so an input that holds no link causes
     * no preview work.
     */
    public String currentUrl;

    public LinkImportPanel(MainActivity activity, View root, boolean preferYoutube) {
        Intrinsics.checkNotNullParameter(root, "root");
        this.activity = activity;
        this.root = root;
        View urlInputView = root.findViewById(R.id.input_link_url);
        Intrinsics.checkNotNullExpressionValue(urlInputView, "findViewById(...)");
        this.urlInput = (TextInputEditText) urlInputView;
        View hostChipsView = root.findViewById(R.id.chip_group_hosts);
        Intrinsics.checkNotNullExpressionValue(hostChipsView, "findViewById(...)");
        this.hostChips = (ChipGroup) hostChipsView;
        this.qualityChips = (ChipGroup) root.findViewById(R.id.chip_group_quality);
        View progressView = root.findViewById(R.id.progress_link);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(...)");
        LinearProgressIndicator progressBar = (LinearProgressIndicator) progressView;
        View linkStatusView = root.findViewById(R.id.tv_link_status);
        Intrinsics.checkNotNullExpressionValue(linkStatusView, "findViewById(...)");
        this.linkStatus = (TextView) linkStatusView;
        View actionView = root.findViewById(R.id.btn_link_action);
        Intrinsics.checkNotNullExpressionValue(actionView, "findViewById(...)");
        Button actionButton = (Button) actionView;
        View previewRoot = root.findViewById(R.id.link_preview);
        Intrinsics.checkNotNullExpressionValue(previewRoot, "findViewById(...)");
        this.previewView = previewRoot;
        View previewImageView = root.findViewById(R.id.link_preview_image);
        Intrinsics.checkNotNullExpressionValue(previewImageView, "findViewById(...)");
        this.previewImage = (ImageView) previewImageView;
        View previewTitleView = root.findViewById(R.id.link_preview_title);
        Intrinsics.checkNotNullExpressionValue(previewTitleView, "findViewById(...)");
        this.previewTitle = (TextView) previewTitleView;
        View checkingView = root.findViewById(R.id.link_preview_checking);
        Intrinsics.checkNotNullExpressionValue(checkingView, "findViewById(...)");
        this.checkingRow = checkingView;
        View previewStatusView = root.findViewById(R.id.link_preview_status);
        Intrinsics.checkNotNullExpressionValue(previewStatusView, "findViewById(...)");
        this.statusLabel = (TextView) previewStatusView;
        View previewUrlView = root.findViewById(R.id.link_preview_url);
        Intrinsics.checkNotNullExpressionValue(previewUrlView, "findViewById(...)");
        this.urlText = (TextView) previewUrlView;
        this.currentUrl = "";
        View installHint = root.findViewById(R.id.install_hint);
        ViewGroup container = (ViewGroup) root;
        root.findViewById(R.id.btn_install_downloader).setOnClickListener(new MainActivityClickListener(activity, 24));
        // Applies the install-dependent layout once now. A LayoutSetupTask built from the same
        // arguments is kept in refreshCallbacks, which MainActivityAction kind 0 runs in list
        // order.
        updateVisibility(activity, container, installHint, this);
        activity.refreshCallbacks.add(new LayoutSetupTask(activity, container, installHint, this));
        MaterialButton loginButton = (MaterialButton) root.findViewById(R.id.btn_instagram_login);
        // The login text is set now, and a ViewUpdateTask for the same button is added to the
        // refresh callbacks.
        updateLoginButton(loginButton);
        activity.refreshCallbacks.add(new ViewUpdateTask(loginButton, 1));
        loginButton.setOnClickListener(new ClickHandler(activity, loginButton, 4));
        root.findViewById(R.id.btn_paste_link).setOnClickListener(new PasteLinkClickListener(activity, this, 0));
        // Kind 0 makes this panel the watcher's owner, so the typed text drives the preview.
        this.urlInput.addTextChangedListener(new LinkWatcher(this, 0));
        // The default host is the YouTube chip when preferYoutube is true, otherwise TikTok.
        this.hostChips.check(preferYoutube ? R.id.chip_host_youtube : R.id.chip_host_tiktok);
        actionButton.setOnClickListener(new PasteLinkClickListener(activity, this, 1));
        root.findViewById(R.id.btn_clear_link).setOnClickListener(new MainActivityClickListener(activity, 25));
        // Shows the activity's current linkStatusText rather than the text from the layout.
        this.linkStatus.setText(activity.linkStatusText);
        actionButton.setEnabled(true);
    }

    // Shows only the install hint while the downloader is missing, otherwise the link controls
    public static final void updateVisibility(MainActivity activity, ViewGroup container, View installHint, LinkImportPanel panel) {
        // This is read on each call, so the layout follows any install or removal made since the
        // last call.
        boolean isInstalled = AddOnInstaller.isInstalled(activity, AddonType.DOWNLOADER);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Every child starts out hidden.
            int visibility = View.GONE;
            if (child == installHint) {
                if (!isInstalled) {
                    visibility = View.VISIBLE;
                }
            } else if (isInstalled) {
                boolean visible = false;
                // With the downloader installed, the preview is shown only while its tag holds a
                // URL, the progress bar only while activity.downloadInProgress is true, and every
                // other child always. Example: installed, tag null and no download running gives
                // preview GONE, progress GONE, and the input and chips VISIBLE.
                if (child.getId() == R.id.link_preview) {
                    if (panel.previewView.getTag() != null) {
                        visible = true;
                    }
                } else if (child.getId() != R.id.progress_link || activity.downloadInProgress) {
                    visible = true;
                }
                if (visible) {
                    visibility = View.VISIBLE;
                }
            }
            child.setVisibility(visibility);
        }
    }

    public static final void updateLoginButton(MaterialButton loginButton) {
        // The text depends on whether MediaHelper reports a session cookie for the instagram key,
        // read fresh on each call.
        loginButton.setText(MediaHelper.hasSessionCookie("instagram") ? "Instagram: signed in \u2713  (tap to sign out)" : "Sign in to Instagram");
    }
}
