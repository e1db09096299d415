package app.media;

import android.content.Context;
import android.net.Uri;

import com.renvatra.capcutapp.MainActivity;

// reads clip info for a picked URI
public final class MediaInfoLoader extends t2.h_2 implements A2.p_2 {

    public final MainActivity activity;

    public final Uri uri;

    public MediaInfoLoader(MainActivity mainActivity, Uri uri, r2.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((MediaInfoLoader) k((K2.u_2) scope, (r2.d_2) continuation)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        // A fresh instance per continuation keeps activity and uri but no state from an earlier
        // run.
        return new MediaInfoLoader(this.activity, this.uri, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        Context applicationContext = this.activity.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        Uri uri = this.uri;
        B2.h_2.b(uri);
        // Whatever readVideoClip returns is passed back unchanged as what m returns.
        return MediaHelper.readVideoClip(applicationContext, uri);
    }
}
