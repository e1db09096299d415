package com.renvatra.capcutapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.media.DownloadJobs;
import app.media.ExportResolution;
import app.media.LicenceRecheckLoop;
import app.media.NetworkState;
import app.media.StemSeparator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Application class that owns the process-wide coroutine scope and, at each process start, replays
 * the download and vocal jobs saved in the "pending_jobs" preferences.
 */
public final class App extends android.app.Application {

    /**
     * Single application-wide coroutine scope.
     */
    public static final CoroutineScope appScope;

    static {
        // The scope context is built once, when the class loads, so every user of appScope shares
        // the same instance: CoroutineScope(SupervisorJob() + Dispatchers.Default), so one failed
        // child does not cancel the others.
        appScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    }

    @Override
    public final void onCreate() {
        // Any Throwable, including the checked JSONException from getString or getJSONObject, is
        // passed to rethrow and leaves onCreate unwrapped.
        try {
            super.onCreate();

            // Re-queue downloads that were still pending.
            SharedPreferences prefs = getSharedPreferences("pending_jobs", MODE_PRIVATE);
            JSONArray downloads;
            try {
                // Stored text that cannot be parsed is treated as an empty list, so nothing is
                // replayed.
                downloads = new JSONArray(prefs.getString("downloads", "[]"));
            } catch (Throwable th) {
                downloads = new JSONArray();
            }
            if (downloads.length() != 0) {
                // The saved list is reset to "[]" before the loop, so each stored entry is handed
                // to enqueue at most once per start.
                prefs.edit().putString("downloads", "[]").apply();
                int count = downloads.length();
                for (int index = 0; index < count; index++) {
                    JSONObject job = downloads.getJSONObject(index);
                    ExportResolution quality;
                    try {
                        // An unknown or missing "q" name falls back to P1080 instead of failing
                        // the whole list.
                        quality = ExportResolution.valueOf(job.getString("q"));
                    } catch (Throwable th) {
                        quality = ExportResolution.P1080;
                    }
                    // "p" and "u" are required and throw when absent; a missing "n" becomes "" and
                    // a missing "t" becomes "Link".
                    DownloadJobs.enqueue(this, job.getString("p"), job.optString("n"), job.getString("u"),
                            job.optString("t", "Link"), quality);
                }
            }

            // Re-queue vocal jobs that were still pending.
            SharedPreferences vocalPrefs = getSharedPreferences("pending_jobs", MODE_PRIVATE);
            JSONArray vocals;
            try {
                vocals = new JSONArray(vocalPrefs.getString("vocals", "[]"));
            } catch (Throwable th) {
                vocals = new JSONArray();
            }
            if (vocals.length() != 0) {
                vocalPrefs.edit().putString("vocals", "[]").apply();
                int count = vocals.length();
                for (int index = 0; index < count; index++) {
                    JSONObject job = vocals.getJSONObject(index);
                    String project = job.getString("p");
                    // "p", "c" and "u" are required, while "n", "k" (defaults to true) and "e" are
                    // optional.
                    long clip = job.getLong("c");
                    Uri uri = Uri.parse(job.getString("u"));
                    String name = job.optString("n");
                    boolean keep = job.optBoolean("k", true);
                    NetworkState mode;
                    try {
                        // An unknown or missing "e" name falls back to ONLINE.
                        mode = NetworkState.valueOf(job.getString("e"));
                    } catch (Throwable th) {
                        mode = NetworkState.ONLINE;
                    }
                    StemSeparator.enqueue(this, project, clip, uri, name, keep, mode);
                }
            }

            // Licence check, launched in the application scope.
            Context applicationContext = getApplicationContext();
            BuildersKt.launch(
                    appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenceRecheckLoop(applicationContext, null));

            // The link downloader's start (YtDlpInitializer through AddOnInstaller); completes startupJob.
            app.media.DownloaderStartKt.startDownloader(applicationContext);

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred as an unchecked type at the call site, a checked exception is
        // thrown without being declared or wrapped. This method never returns; the return type
        // only lets callers write "throw rethrow(th)".
        throw (T) thrown;
    }

    public static final CompletableDeferred<Boolean> startupJob;
    static {
        // Completed by the downloader's start (startDownloader, from onCreate): true once yt-dlp and
        // ffmpeg are set up or the add-on is not installed, false when the set-up failed.
        CompletableDeferred<Boolean> job = CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
        startupJob = job;
    }
}
