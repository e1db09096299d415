/*
 * Tracks link downloads in one shared job list and runs each as a coroutine in the app scope.
 * enqueue adds a job, rewrites the saved list, starts the work service and launches a DownloadTask
 * whose Job is kept by id; cancelJob undoes each of these steps. Every change to the list is
 * announced by posting a notifier to the main thread, and addToProject hands a finished file to
 * its project.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvatra.capcutapp.App;
import com.yausername.youtubedl_android.YoutubeDL;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Link downloads that are queued or running. Pending jobs are persisted under
 * "pending_jobs"/"downloads" so they can be recreated after the process restarts.
 */
public final class DownloadJobs {
    /**
     * Seeded from the clock modulo one million: if the clock ends in 123456, the first job gets
     * 123457. incrementAndGet keeps ids unique across threads within one run.
     */
    public static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() % 1000000);
    public static final CopyOnWriteArrayList<PendingDownload> jobs = new CopyOnWriteArrayList<>();
    /** Running coroutine per job id. */
    public static final ConcurrentHashMap coroutinesById = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so it can be iterated while other threads add or remove entries.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so posted notifications run on the UI thread whichever thread
     * changed the jobs.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Adds the finished file to the project the job was queued under. */
    public static final void addToProject(Context context, PendingDownload job) {
        // A job with no file yet is ignored.
        File file = job.file;
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            try {
                // Audio-quality jobs become an AudioClip whose length comes from the file's
                // measured duration; other jobs are read back as a video Clip. They go in with
                // mutation codes 4 and 3 respectively.
                if (job.quality.isAudio()) {
                    long duration = MediaHelper.getMediaDurationMs(context, uri);
                    AudioClip clip = new AudioClip(uri, FilesKt.getNameWithoutExtension(file), duration, 0L, duration, 0L, 0.0F, false, false, 0, 0, false, 524160);
                    MediaHelper.editProject(context, job.projectId, job.projectName, new ProjectMutation(clip, 4));
                    return;
                }
                Clip clip = MediaHelper.readVideoClip(context, uri);
                MediaHelper.editProject(context, job.projectId, job.projectName, new ProjectMutation(clip, 3));
            } catch (Exception e) {
                Log.e("DownloadJobs", "could not add to project", e);
            }
        }
    }

    /** Replaces the job with the given id by the transformed one. */
    public static final void updateJob(long id, Function1<?, ?> transform) {
        // Only the first job with this id is replaced. If the id is absent, nothing changes and
        // listeners are not notified. The list is held while the index is found and used, so a
        // removal (which holds it too) cannot shift the index in between.
        CopyOnWriteArrayList<PendingDownload> jobs = DownloadJobs.jobs;
        synchronized (jobs) {
            Iterator iterator = jobs.iterator();
            int index = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                if (((PendingDownload) iterator.next()).id == id) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                Object current = jobs.get(index);
                // The transform must return a PendingDownload; anything else makes the cast throw
                // out of the lock before set runs, leaving the list unchanged.
                jobs.set(index, (PendingDownload) ((Function1<Object, Object>) transform).invoke(current));
                notifyJobsChanged();
            }
        }
    }

    public static void cancelJob(Context ctx, long id) {
        CopyOnWriteArrayList<PendingDownload> jobs = DownloadJobs.jobs;
        PendingDownload job = null;
        for (PendingDownload candidate : jobs) {
            if (candidate.id == id) {
                job = candidate;
                break;
            }
        }
        if (job != null) {
            // The downloader process is addressed by "dl" plus the job id, e.g. job 123457 uses
            // dl123457; any error from destroying it is ignored.
            String processId = "dl" + job.id;
            try {
                YoutubeDL.getInstance().destroyProcessById(processId);
            } catch (Exception ignored) {}
        }
        // Each step runs even when an earlier one found nothing, so an id missing from the list
        // still has its coroutine cancelled and its saved entry dropped.
        Job task = (Job) coroutinesById.get(id);
        if (task != null) {
            task.cancel(null);
        }
        synchronized (jobs) {
            CollectionsKt.removeAll(jobs, new IdMatcher(1, id));
        }
        Context applicationContext = ctx.getApplicationContext();
        removeFromPendingPrefs(applicationContext, id);
        notifyJobsChanged();
    }

    public static void removeFromPendingPrefs(Context context, long id) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("pending_jobs", Context.MODE_PRIVATE);
            JSONArray saved;
            try {
                // Missing or unreadable saved data counts as an empty list, which is then written
                // back as "[]".
                saved = new JSONArray(prefs.getString("downloads", "[]"));
            } catch (Throwable e) {
                saved = new JSONArray();
            }
            JSONArray kept = new JSONArray();
            int length = saved.length();
            for (int i = 0; i < length; i++) {
                // optLong yields 0 for an entry without an id, so such entries are kept for any
                // nonzero id.
                if (saved.getJSONObject(i).optLong("id") != id) {
                    kept.put(saved.getJSONObject(i));
                }
            }
            // apply() writes to disk asynchronously; the in-memory preferences change at once.
            prefs.edit().putString("downloads", kept.toString()).apply();
        } catch (Throwable t) {
            // A checked JSONException from the loop is rethrown as it is, not wrapped.
            throw rethrow(t);
        }
    }

    /**
     * Returns whether the notifier was queued; false means the main looper is exiting.
     */
    public static boolean notifyJobsChanged() {
        return mainHandler.post(new ListenerNotifier(0));
    }

    public static void enqueue(Context ctx, String projectId, String projectName, String url, String title, ExportResolution quality) {
        try {
            // New jobs start at zero progress with a waiting status until their DownloadTask
            // updates them.
            PendingDownload job = new PendingDownload(nextId.incrementAndGet(), projectId, projectName, url, title, quality, "Waiting in line\u2026", 0.0F,
                    -1L, false, false, null, null, false);
            CopyOnWriteArrayList<PendingDownload> jobs = DownloadJobs.jobs;
            jobs.add(job);
            JSONArray array = new JSONArray();
            ArrayList<PendingDownload> pending = new ArrayList<>();
            // Only jobs whose isRunning() is true are saved, each as id, project id and name, url,
            // title and quality name under one-letter keys; the whole array replaces the saved
            // one.
            for (PendingDownload candidate : jobs) {
                if (candidate.isRunning()) {
                    pending.add(candidate);
                }
            }
            for (PendingDownload item : pending) {
                array.put(new JSONObject().put("id", item.id).put("p", item.projectId).put("n", item.projectName).put("u", item.url)
                        .put("t", item.title).put("q", item.quality.name()));
            }
            ctx.getSharedPreferences("pending_jobs", Context.MODE_PRIVATE).edit().putString("downloads", array.toString()).apply();
            notifyJobsChanged();
            Context applicationContext = ctx.getApplicationContext();
            // The application context is handed on, so the long-running task holds no reference to
            // ctx itself.
            MediaHelper.startWorkService(applicationContext);
            // The returned Job is stored under the job id so cancelJob can cancel it.
            coroutinesById.put(job.id, BuildersKt.launch(App.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DownloadTask(applicationContext, job, null)));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping; the RuntimeException return
     * type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
