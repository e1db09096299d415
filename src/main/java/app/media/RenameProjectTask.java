package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

public final class RenameProjectTask extends t2.h_2 implements A2.p_2 {
    public final HomeActivity activity;
    public final ProjectSummary project;
    public final String name;

    public RenameProjectTask(HomeActivity homeActivity, ProjectSummary projectSummary, String str, r2.d_2 continuation) {
        super(continuation);
        this.activity = homeActivity;
        this.project = projectSummary;
        this.name = str;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((RenameProjectTask) k((K2.u_2) obj, (r2.d_2) obj2)).m(o2.g_2.c);
    }

    /**
     * Activity, project and name carry over, so every copy renames the same project to the same
     * name.
     */
    @Override
    public final r2.d_2 k(Object obj, r2.d_2 continuation) {
        ProjectSummary projectSummary = this.project;
        String str = this.name;
        return new RenameProjectTask(this.activity, projectSummary, str, continuation);
    }

    @Override
    public final Object m(Object obj) {
        g2.e.V(obj);
        Context applicationContext = this.activity.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        // The project is reloaded by id and only its name changes, so other saved fields stay as
        // they are; a null load skips saving.
        MediaTrack mediaTrack = MediaUtils.loadProject(applicationContext, this.project.id);
        if (mediaTrack != null) {
            mediaTrack.name = this.name;
            MediaUtils.saveProject(applicationContext, mediaTrack);
        }
        return o2.g_2.c;
    }
}
