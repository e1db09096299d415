package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;

// deletes the files in the app's external "downloads" directory
public final class DownloadsClearer extends t2.h_2 implements A2.p_2 {

    public final HomePresenter presenter;

    public DownloadsClearer(HomePresenter homePresenter, r2.d_2 continuation) {
        super(continuation);
        this.presenter = homePresenter;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((DownloadsClearer) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new DownloadsClearer(this.presenter, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        File externalFilesDir = ((HomeActivity) this.presenter.activity).getExternalFilesDir("downloads");
        // getExternalFilesDir returns null when shared storage is unavailable; then, as when
        // listFiles returns null, m returns null rather than Unit.
        if (externalFilesDir != null) {
            File[] listFiles = externalFilesDir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    B2.h_2.b(file);
                    // Each entry is passed on; the "downloads" directory itself never is.
                    x2.i.K(file);
                }
                return o2.g_2.c;
            }
        }
        return null;
    }
}
