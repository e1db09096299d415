/*
 * RecyclerView row holder for one project that looks up its eight child views once, in the
 * constructor. Binding code then reuses these views instead of searching the view tree on every
 * bind. Each lookup is checked for null, so a layout missing any of the ids fails when the holder
 * is created rather than later.
 */
package app.media;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.renvatra.capcutapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView titleText;
    public final TextView durationText;
    public final TextView dateText;
    public final ImageButton menuButton;
    public final View overlay;
    public final CircularProgressIndicator progressIndicator;
    public final TextView statusText;

    public ProjectViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an absent id. The check turns that into an immediate
        // exception that names the call.
        View found = itemView.findViewById(R.id.project_thumb);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.thumbnail = (ImageView)found;
        found = itemView.findViewById(R.id.project_title);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.titleText = (TextView)found;
        found = itemView.findViewById(R.id.project_duration);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.durationText = (TextView)found;
        found = itemView.findViewById(R.id.project_date);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.dateText = (TextView)found;
        found = itemView.findViewById(R.id.project_menu);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.menuButton = (ImageButton)found;
        // The overlay is kept as a plain View, so any view type works for that id. The other
        // lookups are cast and throw ClassCastException if the layout uses another type.
        found = itemView.findViewById(R.id.project_overlay);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.overlay = found;
        found = itemView.findViewById(R.id.project_progress);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.progressIndicator = (CircularProgressIndicator)found;
        found = itemView.findViewById(R.id.project_badge);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        this.statusText = (TextView)found;
    }
}
