// Stand-in: media3 renderer output holder (its format), R8-moved into app.dispatch.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package app.dispatch;

import androidx.media3.common.Format;

public final class AddonItem {
    public Format format;
}
