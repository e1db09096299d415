// Stand-in: media3 format change event (size and format), R8-moved into app.dispatch.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package app.dispatch;

import androidx.media3.common.Format;

public final class FormatUpdate {
    public final media.FrameSize size;
    public final Format format;

    public FormatUpdate(media.FrameSize size, Format format) {
        this.size = size;
        this.format = format;
    }
}
