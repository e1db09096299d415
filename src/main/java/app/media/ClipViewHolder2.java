package app.media;

import android.view.View;

/**
 * Adds nothing to t1.X_2; it only hands itemView up.
 */
public final class ClipViewHolder2 extends t1.X_2 {
    public ClipViewHolder2(View itemView) {
        super(itemView);
    }
}
