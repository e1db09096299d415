package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import java.util.List;

/**
 * Copies of this task are made by k with a new continuation, and d runs such a copy through m at
 * once.
 */
public final class ClearDownloadsTask extends t2.h_2 implements A2.p_2 {
    public final HomeActivity activity;

    public ClearDownloadsTask(HomeActivity homeActivity, r2.d_2 continuation) {
        super(continuation);
        this.activity = homeActivity;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((ClearDownloadsTask) k((K2.u_2) obj, (r2.d_2) obj2)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object obj, r2.d_2 continuation) {
        return new ClearDownloadsTask(this.activity, continuation);
    }

    @Override
    public final Object m(Object obj) {
        g2.e.V(obj);
        AddOnInstaller addOnInstaller = AddOnInstaller.INSTANCE;
        Context applicationContext = this.activity.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        // Leftover add-on files are only removed while the downloader is not installed
        if (AddOnInstaller.isInstalled(applicationContext, AddOnType.DOWNLOADER)) {
            return o2.g_2.c;
        }
        // Each entry's file name is resolved under the install directory, which is looked up again
        // on every pass.
        for (AddonEntry addonEntry : (List<AddonEntry>) AddOnInstaller.entries) {
            AddOnInstaller addOnInstaller2 = AddOnInstaller.INSTANCE;
            File installDir = AddOnInstaller.getInstallDir(applicationContext);
            String fileName = addonEntry.fileName;
            x2.i.K(new File(installDir, fileName));
        }
        return o2.g_2.c;
    }
}
