/*
 * Builds the list of saved projects. It lists files/projects through JsonFileFilter, parses each
 * file as JSON into a ProjectSummary and returns the summaries newest first. Each summary holds
 * the id, the name, the save time, the total clip length, the clip count and the layer count.
 * invoke makes a fresh copy through create, and invokeSuspend never suspends; it returns the
 * sorted list directly.
 */
package app.media;

import android.content.Context;

import com.renvatra.capcutapp.HomeActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LoadProjectsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeActivity activity;

    public LoadProjectsTask(HomeActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadProjectsTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadProjectsTask(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        File filesDir = applicationContext.getFilesDir();
        File projectsDir = new File(filesDir, "projects");
        // The folder is created if absent so that listFiles has a directory to read; listFiles can
        // still return null on an I/O error, which is handled below.
        projectsDir.mkdirs();
        File[] projectFiles = projectsDir.listFiles(new JsonFileFilter());
        if (projectFiles == null) {
            projectFiles = new File[0];
        }
        ArrayList<ProjectSummary> summaries = new ArrayList<>();
        for (File projectFile : projectFiles) {
            ProjectSummary summary = null;
            int layerCount = 0;
            // Any failure in this block, such as unparsable text, a missing id, or a clip without
            // startMs or endMs, leaves summary null and drops only that file.
            try {
                Intrinsics.checkNotNull(projectFile);
                JSONObject json = new JSONObject(FilesKt.readText(projectFile, Charsets.UTF_8));
                JSONArray clips = json.optJSONArray("clips");
                if (clips == null) {
                    clips = new JSONArray();
                }
                int length = clips.length();
                long totalDurationMs = 0;
                for (int index = 0; index < length; index++) {
                    JSONObject clip = clips.getJSONObject(index);
                    // Negative spans count as zero. Clips 1000–4000 and 5000–2000 add 3000 and 0,
                    // for a total of 3000 ms.
                    totalDurationMs += RangesKt.coerceAtLeast(clip.getLong("endMs") - clip.getLong("startMs"), 0L);
                }
                String id = json.getString("id");
                Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                String name = json.optString("name", "Project");
                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                // A file without updatedAt gets 0, so it sorts after every file that has a
                // positive time.
                long updatedAt = json.optLong("updatedAt");
                int clipCount = clips.length();
                // A missing layers array gives a layer count of 0.
                JSONArray layers = json.optJSONArray("layers");
                if (layers != null) {
                    layerCount = layers.length();
                }
                summary = new ProjectSummary(id, name, updatedAt, totalDurationMs, clipCount, layerCount);
            } catch (Exception unused) {
            }
            if (summary != null) {
                summaries.add(summary);
            }
        }
        // Most recently saved first.
        return CollectionsKt.sortedWith(summaries, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
    }
}
