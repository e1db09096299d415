/*
 * Click handler for a home-screen project entry whose behaviour is chosen by variant. With variant
 * 0 it opens MainActivity and passes the project's id as the "project_id" extra. Any other value
 * pops up a Rename, Duplicate and Delete menu anchored on the clicked view, and that menu's
 * choices go to ProjectMenuListener.
 */
package app.media;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.renvatra.capcutapp.HomeActivity;
import com.renvatra.capcutapp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeClickListener2 implements View.OnClickListener {
    public final int variant;
    public final HomeActivity activity;
    public final ProjectSummary project;

    public HomeClickListener2(HomeActivity activity, ProjectSummary project, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.project = project;
    }

    @Override
    public final void onClick(View view) {
        ProjectSummary project = this.project;
        HomeActivity activity = this.activity;
        switch (this.variant) {
            case 0: {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("project_id", project.id);
                activity.startActivity(intent);
                break;
            }
            default: {
                Intrinsics.checkNotNull(view);
                PopupMenu menu = new PopupMenu(activity, view);
                // Item ids 1, 2 and 3 are the values ProjectMenuListener switches on. The fourth
                // argument sets the display order.
                menu.getMenu().add(0, 1, 0, "Rename");
                menu.getMenu().add(0, 2, 1, "Duplicate");
                menu.getMenu().add(0, 3, 2, "Delete");
                menu.setOnMenuItemClickListener(new ProjectMenuListener(activity, project));
                menu.show();
            }
        }
    }
}
