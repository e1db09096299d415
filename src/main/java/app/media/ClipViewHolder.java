/*
 * Holds the thumbnail, container, title and subtitle views of one list row. They are looked up
 * once by id in the constructor, so an adapter can rebind the row without searching the view tree
 * again.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatra.capcutapp.R;

public final class ClipViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final View container;
    public final TextView title;
    public final TextView subtitle;

    public ClipViewHolder(View itemView) {
        super(itemView);
        this.thumbnail = itemView.findViewById(R.id.iv_thumb);
        this.container = itemView.findViewById(R.id.container);
        this.title = itemView.findViewById(R.id.tv_title);
        this.subtitle = itemView.findViewById(R.id.tv_subtitle);
    }
}
