package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoadProjectsTask extends t2.h_2 implements A2.p_2 {
    public final HomeActivity activity;

    public LoadProjectsTask(HomeActivity homeActivity, r2.d_2 continuation) {
        super(continuation);
        this.activity = homeActivity;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((LoadProjectsTask) k((K2.u_2) obj, (r2.d_2) obj2)).m(o2.g_2.c);
    }

    @Override
    public final r2.d_2 k(Object obj, r2.d_2 continuation) {
        return new LoadProjectsTask(this.activity, continuation);
    }

    @Override
    public final Object m(Object obj) {
        g2.e.V(obj);
        Context applicationContext = this.activity.getApplicationContext();
        B2.h_2.d(applicationContext, "getApplicationContext(...)");
        File filesDir = applicationContext.getFilesDir();
        File file = new File(filesDir, "projects");
        // The folder is created if needed, and a null listing still becomes an empty array below.
        file.mkdirs();
        File[] filesArr = file.listFiles(new JsonFileFilter());
        if (filesArr == null) {
            filesArr = new File[0];
        }
        ArrayList arrayList = new ArrayList();
        for (File file2 : filesArr) {
            ProjectSummary summary = null;
            int layerCount = 0;
            // A file that fails to read or parse, or lacks id or a clip's startMs or endMs, is
            // skipped and the loop goes on.
            try {
                B2.h_2.b(file2);
                JSONObject jSONObject = new JSONObject(x2.i.M(file2));
                JSONArray jSONArray = jSONObject.optJSONArray("clips");
                // A missing clips array counts as zero clips and adds no duration.
                if (jSONArray == null) {
                    jSONArray = new JSONArray();
                }
                int length = jSONArray.length();
                long totalDurationMs = 0;
                for (int index = 0; index < length; index++) {
                    JSONObject clip = jSONArray.getJSONObject(index);
                    // Each clip adds endMs minus startMs, e.g. startMs 1500 and endMs 4000 add
                    // 2500.
                    totalDurationMs += U2.e.M(clip.getLong("endMs") - clip.getLong("startMs"), 0L);
                }
                String string = jSONObject.getString("id");
                B2.h_2.d(string, "getString(...)");
                // A missing name gives "Project", and a missing updatedAt or layers array gives 0.
                String name = jSONObject.optString("name", "Project");
                B2.h_2.d(name, "optString(...)");
                long updatedAt = jSONObject.optLong("updatedAt");
                int clipCount = jSONArray.length();
                JSONArray jSONArray2 = jSONObject.optJSONArray("layers");
                if (jSONArray2 != null) {
                    layerCount = jSONArray2.length();
                }
                summary = new ProjectSummary(string, name, updatedAt, totalDurationMs, clipCount, layerCount);
            } catch (Exception unused) {
            }
            if (summary != null) {
                arrayList.add(summary);
            }
        }
        return p2.c_2.f0(new A.i(2), arrayList);
    }
}
