package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds nothing to RecyclerView.ViewHolder; it only hands itemView up.
 */
public final class ClipViewHolder2 extends RecyclerView.ViewHolder {
    public ClipViewHolder2(View itemView) {
        super(itemView);
    }
}
