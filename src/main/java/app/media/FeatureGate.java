package app.media;

import android.app.Activity;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.functions.Function0;

/**
 * Gates of the paid features and of the add-on downloads they need. The licence decides
 * (LicenceManager.hasFeature); nothing here unlocks a feature on its own.
 */
public final class FeatureGate {
    private FeatureGate() {}

    /**
     * True when the licence grants the feature (e.g. "downloader", "ai_vocals"). Otherwise shows a
     * dialog that names the feature and offers to send the phone key, and returns false.
     */
    public static boolean checkPaidFeature(Activity activity, String feature, String label) {
        if (LicenceManager.hasFeature(activity, feature)) {
            return true;
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(label + " is locked")
                .setView(MediaHelper.createPhoneKeyView(activity,
                        label + " is not included in your licence. To unlock it, send this key to us on WhatsApp. "
                                + "Changes reach your phone within minutes when it is online."))
                .setNegativeButton("Close", null)
                .setPositiveButton("WhatsApp us", new ActionClickListener(activity, "Creativity Pro", 1))
                .show();
        return false;
    }

    /**
     * Asks before downloading a missing add-on; on Download the add-on is fetched with a progress
     * dialog (MediaHelper.showDownloadProgress) and onDone runs once it is installed.
     */
    public static void confirmAddOnDownload(Activity activity, LifecycleCoroutineScope scope, AddonType addon, Function0<?> onDone) {
        MediaHelper.installAddOn(activity, scope, addon, onDone);
    }
}
