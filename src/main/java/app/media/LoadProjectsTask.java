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

    public LoadProjectsTask(HomeActivity homeActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = homeActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadProjectsTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadProjectsTask(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        File filesDir = applicationContext.getFilesDir();
        File file = new File(filesDir, "projects");
        // The folder is created if needed, and a null listing still becomes an empty array below.
        file.mkdirs();
        File[] filesArr = file.listFiles(new JsonFileFilter());
        if (filesArr == null) {
            filesArr = new File[0];
        }
        ArrayList<ProjectSummary> arrayList = new ArrayList<>();
        for (File file2 : filesArr) {
            ProjectSummary summary = null;
            int layerCount = 0;
            // A file that fails to read or parse, or lacks id or a clip's startMs or endMs, is
            // skipped and the loop goes on.
            try {
                Intrinsics.checkNotNull(file2);
                JSONObject jSONObject = new JSONObject(FilesKt.readText(file2, Charsets.UTF_8));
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
                    totalDurationMs += RangesKt.coerceAtLeast(clip.getLong("endMs") - clip.getLong("startMs"), 0L);
                }
                String string = jSONObject.getString("id");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // A missing name gives "Project", and a missing updatedAt or layers array gives 0.
                String name = jSONObject.optString("name", "Project");
                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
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
        // Most recently saved first.
        return CollectionsKt.sortedWith(arrayList, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
    }
}
