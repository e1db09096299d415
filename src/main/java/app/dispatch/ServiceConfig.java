/*
 * Holds setup values for a service. One constructor stores a listener as client together with an
 * empty policy list and the default clock as factory; the other stores default audio capabilities,
 * handler and policy.
 */
package app.dispatch;

import android.content.Context;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.audio.AudioCapabilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

public final class ServiceConfig {
    public final Context context;
    public final Object client;
    public boolean started;
    public Object listener;
    public Object handler;
    public final Object policy;
    public Object factory;

    public ServiceConfig(Context context, ConfigListener listener) {
        // This form keeps the application context, whereas the other stores the context exactly as
        // passed; any field a constructor leaves unset stays null, and started is false until set.
        this.context = context.getApplicationContext();
        this.client = listener;
        UnmodifiableListIterator defaultIterator = ImmutableList.of().listIterator();
        this.policy = ImmutableList.of();
        this.factory = Clock.DEFAULT;
    }

    public ServiceConfig(Context context) {
        this.context = context;
        this.client = AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES;
        this.handler = audio.SinkDefaults.DEFAULT_HANDLER;
        this.policy = audio.SinkDefaults.DEFAULT_POLICY;
    }
}
