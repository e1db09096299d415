package app.media;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;

// deletes the "processed" directory in the app's files directory
public final class ProcessedFilesDeleter extends t2.h_2 implements A2.p_2 {

    public final HomePresenter presenter;

    public ProcessedFilesDeleter(HomePresenter homePresenter, r2.d_2 continuation) {
        super(continuation);
        this.presenter = homePresenter;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((ProcessedFilesDeleter) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new ProcessedFilesDeleter(this.presenter, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        // Unlike DownloadsClearer, the "processed" directory itself is passed to x2.i.K rather
        // than its entries, and that call's result is what m returns.
        return x2.i.K(new File(((HomeActivity) this.presenter.activity).getFilesDir(), "processed"));
    }
}
