package app.media;

import android.content.Context;

import com.yausername.ffmpeg.FFmpeg;
import com.yausername.youtubedl_android.YoutubeDL;

// initializes YoutubeDL and FFmpeg libraries
public final class YtDlpInitializer extends t2.h_2 implements A2.p_2 {

    public final Context context;

    public YtDlpInitializer(Context context, r2.d_2 continuation) {
        super(continuation);
        this.context = context;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        YtDlpInitializer ytDlpInitializer = (YtDlpInitializer) k((K2.u_2) scope, (r2.d_2) continuation);
        o2.g_2 unit = o2.g_2.c;
        // The value of m is dropped; callers always get Unit.
        ytDlpInitializer.m(unit);
        return unit;
    }

    @Override
    public final r2.d_2 k(Object value, r2.d_2 continuation) {
        return new YtDlpInitializer(this.context, continuation);
    }

    @Override
    public final Object m(Object result) {
        g2.e.V(result);
        YoutubeDL youtubeDl = YoutubeDL.getInstance();
        Context context = this.context;
        Context applicationContext = context.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        // Both singletons get the application context, which outlives any activity passed in.
        youtubeDl.init(applicationContext);
        // If YoutubeDL init throws, this line is not reached and FFmpeg is not initialized here.
        FFmpeg ffmpeg = FFmpeg.getInstance();
        Context ffmpegContext = context.getApplicationContext();
        B2.h_2.d(ffmpegContext, "getApplicationContext(...)");
        ffmpeg.init(ffmpegContext);
        return o2.g_2.c;
    }
}
