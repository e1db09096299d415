/*
 * Handles the project popup menu by item id. Id 1 opens a rename dialog prefilled with the current
 * name, and id 2 launches HomeRefreshTask in the activity's lifecycle scope. Id 3 asks for
 * confirmation before anything is deleted. Labeled blocks route control: breaking out of done
 * returns true, and breaking out of deleteProject falls through to the delete dialog. Every id,
 * known or not, reports the click as consumed.
 */
package app.media;

import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.renvatra.capcutapp.HomeActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProjectMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final HomeActivity activity;
    public final ProjectSummary project;

    public ProjectMenuListener(HomeActivity activity, ProjectSummary project) {
        this.activity = activity;
        this.project = project;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int itemId;
        String name;
        HomeActivity activity;
        deleteProject: {
            done: {
                itemId = item.getItemId();
                activity = this.activity;
                name = this.project.name;
                if (itemId != 1) {
                    if (itemId != 2) {
                        if (itemId == 3) {
                            break deleteProject;
                        }
                        break done;
                    }

                    // The task runs in the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HomeRefreshTask(activity, this.project, null));
                    break done;
                }

                TextInputEditText nameInput = new TextInputEditText(activity, null);
                nameInput.setText(name);
                // Places the cursor at the end of the existing name.
                nameInput.setSelection(name.length());
                FrameLayout layout = new FrameLayout(activity);
                // 20 dp converted to pixels. At a density of 2.0 this gives 40 px padding on the
                // sides and 20 px on top.
                int padding = (int)((float)20 * layout.getResources().getDisplayMetrics().density);
                layout.setPadding(padding, padding / 2, padding, 0);
                layout.addView(nameInput);
                MaterialAlertDialogBuilder renameDialog = (new MaterialAlertDialogBuilder(activity)).setTitle("Rename project").setView(layout);
                renameDialog.setNegativeButton("Cancel", null);
                // The input field and the project are handed to DialogClickListener2 for the Save
                // button. A null listener on Cancel just dismisses the dialog.
                renameDialog.setPositiveButton("Save", new DialogClickListener2(nameInput, activity, this.project));
                renameDialog.show();
            }

            return true;
        }

        MaterialAlertDialogBuilder deleteDialog = (new MaterialAlertDialogBuilder(activity)).setTitle("Delete \"" + name + "\"?");
        deleteDialog.setMessage("The project is removed. Your original videos and music are not touched.");
        deleteDialog.setNegativeButton("Cancel", null);
        // ActionClickListener with variant 0 receives the project for the confirm button. Cancel
        // only closes the dialog.
        deleteDialog.setPositiveButton("Delete", new ActionClickListener(activity, this.project, 0));
        deleteDialog.show();
        return true;
    }
}
