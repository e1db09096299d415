package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;

// deletes everything in the app's cache directory
public final class CacheClearer extends t2.h_2 implements A2.p_2 {

    public final HomePresenter presenter;

    public CacheClearer(HomePresenter homePresenter, r2.d_2 continuation) {
        super(continuation);
        this.presenter = homePresenter;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((CacheClearer) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new CacheClearer(this.presenter, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        File[] listFiles = ((HomeActivity) this.presenter.activity).getCacheDir().listFiles();
        o2.g_2 unit = null;
        // listFiles gives null when the cache directory is missing or unreadable; m then returns
        // null instead of Unit.
        if (listFiles != null) {
            for (File file : listFiles) {
                B2.h_2.b(file);
                // Only the top-level entries are passed on; the cache directory itself never is.
                x2.i.K(file);
            }
            unit = o2.g_2.c;
        }
        return unit;
    }
}
