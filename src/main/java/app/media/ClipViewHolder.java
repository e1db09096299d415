package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatra.capcutapp.R;

/**
 * The four views are looked up once, when the holder is created. An id missing from the layout
 * leaves its field null.
 */
public final class ClipViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final View container;
    public final TextView title;
    public final TextView subtitle;

    public ClipViewHolder(View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.iv_thumb);
        this.thumbnail = (ImageView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.container);
        this.container = findViewById2;
        View findViewById3 = itemView.findViewById(R.id.tv_title);
        this.title = (TextView) findViewById3;
        View findViewById4 = itemView.findViewById(R.id.tv_subtitle);
        this.subtitle = (TextView) findViewById4;
    }
}
