package com.renvatra.capcutapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.ClickAction;
import app.insets.ViewListener;
import app.media.ClearDownloadsTask;
import app.media.DialogShowListener;
import app.media.DismissHandler;
import app.media.DownloadJobs;
import app.media.HomeAction;
import app.media.HomeClickListener;
import app.media.LicenceInfo;
import app.media.LicenceManager;
import app.media.MediaAdapter;
import app.media.MediaHelper;
import app.media.ProjectsLoader;
import app.media.StemSeparator;
import app.media.StoragePanel;
import app.media.ViewUpdateTask;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Home screen: it lists projects, shows the licence chip and the licence dialog, and starts the
 * storage, history and site-login actions.
 */
public final class HomeActivity extends AppCompatActivity {

    public ViewUpdateTask chipWatcher;

    public List items = CollectionsKt.emptyList();

    public boolean resumed;

    /**
     * True while a delayed list reload (DispatchRunnable 13) is posted, so a burst of job updates
     * reloads the list only once (HomeAction sets it, DispatchRunnable 13 clears it).
     */
    public boolean refreshQueued;

    /**
     * Locale.US keeps the day/month/year 24-hour output in ASCII digits whatever the device locale
     * is.
     */
    public final SimpleDateFormat DATE = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    // ---- Views --------------------------------------------------------------
    public TextView       licenceChip;
    public RecyclerView   list;
    public TextView       emptyText;
    public TextView       footerText;
    public final MediaAdapter adapter = new MediaAdapter(this, 0);

    // ---- Listener anchors ---------------------------------------------------
    // One instance per concern, stored so the exact same object can be removed.
    public final HomeAction licenceListener = new HomeAction(this, 0);
    /**
     * The same usageListener instance is registered with both StemSeparator and DownloadJobs, so
     * one remove call is needed for each list.
     */
    public final HomeAction usageListener   = new HomeAction(this, 1);

    // -------------------------------------------------------------------------
    // onCreate
    // -------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);

        View root = findViewById(R.id.home_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new ViewListener(23));

        list = findViewById(R.id.list);
        emptyText = findViewById(R.id.empty_text);
        footerText = findViewById(R.id.footer_text);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        findViewById(R.id.btn_export_quality).setOnClickListener(new HomeClickListener(this, 0));
        findViewById(R.id.btn_my_site_logins).setOnClickListener(new HomeClickListener(this, 1));

        // This runs in the application scope rather than the activity's, so it does not depend on
        // this screen staying open.
        BuildersKt.launch(
                App.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearDownloadsTask(this, null));

        LinearLayout rootLayout = findViewById(R.id.root_layout);
        TextView chip = MediaHelper.createChip(this);
        rootLayout.addView(chip, 1);
        // chipWatcher is set only here. onDestroy checks it for null in case the activity is
        // destroyed before this line runs.
        this.chipWatcher = MediaHelper.watchChip(this, chip);

        // ---- Licence chip ---------------------------------------------------
        this.licenceChip = findViewById(R.id.licence_chip);
        licenceChip.setOnClickListener(new HomeClickListener(this, 2));

        StoragePanel panel = new StoragePanel(this);
        findViewById(R.id.btn_size_usage).setOnClickListener(new ClickAction(panel, 4));

        findViewById(R.id.btn_all_history).setOnClickListener(new HomeClickListener(this, 3));
    }

    @Override
    public final void onDestroy() {
        if (this.chipWatcher != null) {
            this.chipWatcher.invoke();
        }
        super.onDestroy();
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public final void onPause() {
        super.onPause();
        // Each remove here must match an add in onResume, or the static lists keep a reference to
        // a paused or destroyed activity.
        StemSeparator.listeners.remove(this.usageListener);
        DownloadJobs.listeners.remove(this.usageListener);
        LicenceManager.listeners.remove(this.licenceListener);
    }

    @Override
    public final void onResume() {
        super.onResume();

        StemSeparator.listeners.add(this.usageListener);
        DownloadJobs.listeners.add(this.usageListener);

        // The licence listener is registered before refresh runs, and updateLicence first shows
        // the state that is already stored.
        LicenceManager.listeners.add(this.licenceListener);
        updateLicence();
        LicenceManager.refreshLicenceIfStale(this);

        // The list reloads on every resume, so changes made on other screens appear when the user
        // comes back.
        loadItems();
    }

    // -------------------------------------------------------------------------
    // Data load
    // -------------------------------------------------------------------------

    public final void loadItems() {
        // The load is tied to this activity's lifecycle rather than to App.appScope.
        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new ProjectsLoader(this, null));
    }

    // -------------------------------------------------------------------------
    // Licence UI
    // -------------------------------------------------------------------------

    public final void updateLicence() {
        this.licenceChip.setText(LicenceManager.getLicenceStatusText(this));
        if (!LicenceManager.isLicensed(this)) {
            // MediaHelper.licenceDialog is static and shared. A dialog that is already showing is
            // left as it is, so repeated resumes never stack dialogs.
            if (MediaHelper.licenceDialog == null || !MediaHelper.licenceDialog.isShowing()) {
                LicenceInfo info = LicenceManager.readStoredLicence(this);

                String body;
                if (info == null) {
                    body = "Creativity Pro needs activation. Send us your phone key — your projects are safe.";
                } else if ("blocked".equals(info.status)) {
                    body = "This phone has been switched off. Contact us if you think this is a mistake.";
                } else if (System.currentTimeMillis() > info.checkByMs) {
                    body = "Please connect to the internet so the app can confirm your licence.";
                } else if ("trial_over".equals(info.status) || "trial".equals(info.status)) {
                    body = "Your free trial has ended. Send us your phone key to activate Creativity Pro — your projects are safe.";
                } else {
                    body = "Creativity Pro needs activation. Send us your phone key — your projects are safe.";
                }

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                        .setTitle(LicenceManager.getLicenceStatusText(this))
                        .setView(MediaHelper.messageView(this, body));
                builder.setCancelable(false);
                builder.setNeutralButton("Copy key", null);
                // These buttons get null listeners here. Any behaviour beyond closing the dialog
                // has to come from DialogShowListener, which is attached when the dialog is shown.
                builder.setNegativeButton("Check again", null);
                builder.setPositiveButton("WhatsApp us", null);

                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(dialog, this));
                dialog.setOnDismissListener(new DismissHandler(dialog, 0));
                MediaHelper.licenceDialog = dialog;
                dialog.show();
            }
        } else {
            // Once the licence is active, any open dialog is closed and the shared reference is
            // cleared, so a later lapse builds a new dialog.
            if (MediaHelper.licenceDialog != null) {
                MediaHelper.licenceDialog.dismiss();
            }
            MediaHelper.licenceDialog = null;
        }
    }
}
