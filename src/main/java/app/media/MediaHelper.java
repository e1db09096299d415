package app.media;

/**
 * The app's shared helpers, called from the home screen, the editor and the background jobs. The
 * callers also name this class MediaUtils and MediaTools: they are pointed here.
 */
public final class MediaHelper {
    private MediaHelper() {}

    // ---- Home, licence, update, work service ---------------------------------------------------

    /** The home screen's blocking licence dialog while it exists (HomeActivity.updateLicence); null otherwise. */
    public static androidx.appcompat.app.AlertDialog licenceDialog;

    /** The update chip of the home screen. It stays hidden until an update is offered (watchChip). */
    public static android.widget.TextView createChip(android.content.Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        android.widget.TextView chip = new android.widget.TextView(context);
        chip.setBackgroundResource(com.renvatra.capcutapp.R.drawable.bg_surface);
        chip.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        chip.setTextColor(0xFF2EE6C9);
        chip.setText("New version");
        chip.setVisibility(android.view.View.GONE);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) (8 * density));
        chip.setLayoutParams(params);
        return chip;
    }

    /**
     * Keeps the update chip in step with the update offer and the download (label, visibility),
     * installs the APK once it becomes ready while the screen has focus, and opens the update
     * dialog on a tap. The returned task unregisters it (call it in onDestroy).
     */
    public static ViewUpdateTask watchChip(androidx.appcompat.app.AppCompatActivity activity, android.widget.TextView chip) {
        AddonActionTask task = new AddonActionTask(new UiUpdateTask(activity, chip, 0), new kotlin.jvm.internal.Ref.BooleanRef(), activity, 0);
        UpdateChecker.listeners.add(task);
        LicenceManager.listeners.add(task);
        chip.setOnClickListener(v -> showUpdateDialog(activity));
        task.invoke();
        return new ViewUpdateTask(task, 0);
    }

    /** The update dialog: offer (Update / Later), progress (Stop / Hide), or install when ready. */
    public static void showUpdateDialog(androidx.appcompat.app.AppCompatActivity activity) {
        UpdateInfo info = UpdateChecker.findAvailableUpdate(activity);
        if (info == null) {
            return;
        }
        UpdateState state = UpdateChecker.state;
        if (state == UpdateState.READY) {
            installUpdate(activity);
            return;
        }
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
        if (state == UpdateState.DOWNLOADING) {
            builder.setTitle("Downloading the update")
                    .setMessage((int) (UpdateChecker.progress * 100) + "% done. You can keep using the app.")
                    .setNegativeButton("Stop", new DismissClickListener())
                    .setPositiveButton("Hide", null);
        } else {
            String message = (info.notes.isEmpty() ? "" : info.notes + "\n\n")
                    + "Download size: " + String.format(java.util.Locale.US, "%.1f", info.size / 1048576.0) + " MB";
            if (state == UpdateState.FAILED && UpdateChecker.statusMessage != null) {
                message += "\n\nThe last try failed: " + UpdateChecker.statusMessage;
            }
            builder.setTitle("New version " + info.name)
                    .setMessage(message)
                    .setNegativeButton("Later", null)
                    .setPositiveButton("Update", new UpdateClickListener(activity, 0));
        }
        builder.show();
    }

    /** The body of a dialog: plain text with dialog padding. */
    public static android.widget.TextView messageView(android.content.Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        android.widget.TextView view = new android.widget.TextView(context);
        view.setText(text);
        view.setTextSize(15);
        view.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), 0);
        return view;
    }

    /** A dialog body that shows this phone's key (large, selectable) above the text. */
    public static android.view.View createPhoneKeyView(android.content.Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        android.widget.LinearLayout box = new android.widget.LinearLayout(context);
        box.setOrientation(android.widget.LinearLayout.VERTICAL);
        box.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), 0);
        android.widget.TextView label = new android.widget.TextView(context);
        label.setText("Your phone key");
        label.setTextSize(12);
        label.setTextColor(0xFF9A9AA0);
        box.addView(label);
        android.widget.TextView key = new android.widget.TextView(context);
        key.setText(LicenceManager.getOrCreateDeviceKey(context));
        key.setTextSize(22);
        key.setTypeface(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD);
        key.setTextIsSelectable(true);
        key.setPadding(0, (int) (4 * density), 0, (int) (12 * density));
        box.addView(key);
        android.widget.TextView body = new android.widget.TextView(context);
        body.setText(text);
        body.setTextSize(15);
        box.addView(body);
        return box;
    }

    /**
     * Opens the support contact (prefs "licence"/"contact", sent by the licence server; default
     * LicenceManager.DEFAULT_CONTACT_URL) with a message that carries the phone key. When no app
     * can open it, the key is copied instead.
     */
    public static void sendActivationRequest(android.app.Activity activity, String appName) {
        String key = LicenceManager.getOrCreateDeviceKey(activity);
        String contact = activity.getApplicationContext()
                .getSharedPreferences(LicenceManager.PREFS, android.content.Context.MODE_PRIVATE)
                .getString(LicenceManager.PREF_CONTACT_URL, null);
        if (contact == null || contact.trim().isEmpty()) {
            contact = LicenceManager.DEFAULT_CONTACT_URL;
        }
        String text = "Hello! Please activate " + appName + " on my phone. My phone key: " + key;
        android.net.Uri uri = android.net.Uri.parse(contact.trim()).buildUpon().appendQueryParameter("text", text).build();
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, uri));
        } catch (android.content.ActivityNotFoundException e) {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("Phone key", key));
            android.widget.Toast.makeText(activity, "No app can open " + contact + ". Your key was copied.", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system installer for the downloaded update APK (cache/updates, shared through the
     * FileProvider "<package>.updates"). Without the "install unknown apps" permission it first
     * offers that settings page (UpdateClickListener 1).
     */
    public static void installUpdate(androidx.appcompat.app.AppCompatActivity activity) {
        UpdateInfo info = UpdateChecker.findAvailableUpdate(activity);
        if (info == null || UpdateChecker.state != UpdateState.READY) {
            return;
        }
        java.io.File apk = UpdateChecker.apkFileFor(activity, info);
        if (!apk.isFile()) {
            // The file went away (cache cleared): offer the download again.
            UpdateChecker.state = UpdateState.IDLE;
            UpdateChecker.postRefresh();
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                    .setTitle("Allow the update")
                    .setMessage("To install the new version, allow Creativity Pro to install apps, then come back and tap Install update.")
                    .setNegativeButton("Later", null)
                    .setPositiveButton("Open settings", new UpdateClickListener(activity, 1))
                    .show();
            return;
        }
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates", apk);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, "No installer found on this phone.", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /** Counts one piece of background work and keeps WorkService running until WorkService.release. */
    public static void startWorkService(android.content.Context context) {
        com.renvatra.capcutapp.WorkService.acquire(context);
    }

    // ---- Projects: load and save --------------------------------------------------------------

    /**
     * Base URL of the add-on and stem server (packs at /v1/packs/<file>, models at
     * /v1/models/<file>, stem jobs at /v1/jobs/...), without a trailing '/'. The one setting is the
     * Java system property creativity.api.base; the default is the loopback server.
     */
    public static String apiBase() {
        String base = System.getProperty("creativity.api.base", "http://127.0.0.1:8765").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** The saved projects: files/projects/<id>.json, with the thumbnail <id>.jpg beside it. */
    public static java.io.File projectsDir(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "projects");
        dir.mkdirs();
        return dir;
    }

    /**
     * Reads files/projects/<id>.json. The JSON keys and the MediaTrack fields they fill: id, name,
     * createdAt (startTime), updatedAt (duration), aspectRatio (exportRes), originalVolume
     * (volume), originalMuted (visible), clips[] (effects, Clip fields) and layers[] (keyframes,
     * AudioClip fields). Clips and layers get fresh ids. Returns null when the file is missing or
     * cannot be read.
     */
    public static MediaTrack loadProject(android.content.Context context, String id) {
        java.io.File file = new java.io.File(projectsDir(context), id + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8));
            java.util.ArrayList<Clip> clips = new java.util.ArrayList<>();
            org.json.JSONArray clipArray = json.optJSONArray("clips");
            for (int i = 0; clipArray != null && i < clipArray.length(); i++) {
                org.json.JSONObject clipJson = clipArray.getJSONObject(i);
                clips.add(new Clip(android.net.Uri.parse(clipJson.getString("uri")), clipJson.optString("name", ""), clipJson.optLong("durationMs"),
                        clipJson.getLong("startMs"), clipJson.getLong("endMs"), clipJson.optInt("width"), clipJson.optInt("height"),
                        (float) clipJson.optDouble("volume", 1.0), clipJson.optBoolean("isImage"), 0));
            }
            java.util.ArrayList<AudioClip> layers = new java.util.ArrayList<>();
            org.json.JSONArray layerArray = json.optJSONArray("layers");
            for (int i = 0; layerArray != null && i < layerArray.length(); i++) {
                org.json.JSONObject layerJson = layerArray.getJSONObject(i);
                AudioClip layer = new AudioClip(android.net.Uri.parse(layerJson.getString("uri")), layerJson.optString("name", ""), layerJson.optLong("durationMs"),
                        layerJson.optLong("sourceStartMs"), layerJson.optLong("sourceEndMs"), layerJson.optLong("timelineStartMs"),
                        (float) layerJson.optDouble("volume", 1.0), layerJson.optBoolean("isEffect"), layerJson.optBoolean("isVideo"),
                        layerJson.optInt("width"), layerJson.optInt("height"), layerJson.optBoolean("isPhoto"), 0);
                layer.lane = layerJson.optInt("lane");
                layer.posX = (float) layerJson.optDouble("posX", 0.5);
                layer.posY = (float) layerJson.optDouble("posY", 0.5);
                layer.scale = (float) layerJson.optDouble("scale", 0.45);
                layer.fadeInMs = layerJson.optLong("fadeInMs");
                layer.fadeOutMs = layerJson.optLong("fadeOutMs");
                layers.add(layer);
            }
            MediaTrack project = new MediaTrack(json.optString("id", id), json.optString("name", "Project"),
                    json.optLong("createdAt"), json.optLong("updatedAt"), json.optString("aspectRatio", null),
                    (float) json.optDouble("originalVolume", 1.0), json.optBoolean("originalMuted"), clips, layers);
            project.dirty = false;
            return project;
        } catch (Exception e) {
            android.util.Log.w("CapcutApp", "Cannot read project " + id, e);
            return null;
        }
    }

    /**
     * Writes the project to files/projects/<id>.json (the keys are listed at loadProject), with
     * updatedAt set to now. The file is replaced only once the new text is fully written.
     */
    public static void saveProject(android.content.Context context, MediaTrack project) {
        long now = System.currentTimeMillis();
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("id", project.id);
            json.put("name", project.name);
            json.put("createdAt", project.createdAt > 0 ? project.createdAt : now);
            json.put("updatedAt", now);
            if (project.aspectRatio != null) {
                json.put("aspectRatio", project.aspectRatio);
            }
            json.put("originalVolume", (double) project.originalVolume);
            json.put("originalMuted", project.originalMuted);
            org.json.JSONArray clips = new org.json.JSONArray();
            if (project.clips != null) {
                for (Object item : project.clips) {
                    Clip clip = (Clip) item;
                    clips.put(new org.json.JSONObject().put("uri", clip.uri.toString()).put("name", clip.name)
                            .put("durationMs", clip.durationMs).put("startMs", clip.startMs).put("endMs", clip.endMs)
                            .put("width", clip.width).put("height", clip.height).put("volume", (double) clip.volume)
                            .put("isImage", clip.isImage));
                }
            }
            json.put("clips", clips);
            org.json.JSONArray layers = new org.json.JSONArray();
            if (project.layers != null) {
                for (Object item : project.layers) {
                    AudioClip layer = (AudioClip) item;
                    layers.put(new org.json.JSONObject().put("uri", layer.uri.toString()).put("name", layer.name)
                            .put("durationMs", layer.durationMs).put("sourceStartMs", layer.sourceStartMs)
                            .put("sourceEndMs", layer.sourceEndMs).put("timelineStartMs", layer.timelineStartMs)
                            .put("lane", layer.lane).put("volume", (double) layer.volume).put("isEffect", layer.isEffect)
                            .put("isVideo", layer.isVideo).put("width", layer.width).put("height", layer.height)
                            .put("posX", (double) layer.posX).put("posY", (double) layer.posY).put("scale", (double) layer.scale)
                            .put("fadeInMs", layer.fadeInMs).put("fadeOutMs", layer.fadeOutMs).put("isPhoto", layer.isPhoto));
                }
            }
            json.put("layers", layers);
            java.io.File dir = projectsDir(context);
            java.io.File part = new java.io.File(dir, project.id + ".json.part");
            kotlin.io.FilesKt.writeText(part, json.toString(), kotlin.text.Charsets.UTF_8);
            if (!part.renameTo(new java.io.File(dir, project.id + ".json"))) {
                part.delete();
                throw new java.io.UncheckedIOException(new java.io.IOException("Could not save project " + project.id));
            }
            project.dirty = false;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("Could not save project " + project.id, e);
        }
    }

    /**
     * Writes files/projects/<id>.jpg, 320 px wide, from the clip's first shown frame (or the
     * photo). A clip that cannot be read leaves the old thumbnail.
     */
    public static void saveThumbnail(android.content.Context context, String id, Clip clip) {
        if (clip == null) {
            return;
        }
        android.graphics.Bitmap frame = null;
        try {
            if (clip.isImage) {
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                options.inSampleSize = 1;
                try (java.io.InputStream bounds = context.getContentResolver().openInputStream(clip.uri)) {
                    android.graphics.BitmapFactory.Options probe = new android.graphics.BitmapFactory.Options();
                    probe.inJustDecodeBounds = true;
                    android.graphics.BitmapFactory.decodeStream(bounds, null, probe);
                    while (probe.outWidth / (options.inSampleSize * 2) >= 320) {
                        options.inSampleSize *= 2;
                    }
                }
                try (java.io.InputStream in = context.getContentResolver().openInputStream(clip.uri)) {
                    frame = android.graphics.BitmapFactory.decodeStream(in, null, options);
                }
            } else {
                android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, clip.uri);
                    frame = retriever.getFrameAtTime(clip.startMs * 1000, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    retriever.release();
                }
            }
            if (frame == null) {
                return;
            }
            int height = Math.max(1, Math.round(320f * frame.getHeight() / Math.max(1, frame.getWidth())));
            android.graphics.Bitmap thumb = android.graphics.Bitmap.createScaledBitmap(frame, 320, height, true);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(projectsDir(context), id + ".jpg"))) {
                thumb.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            android.util.Log.w("CapcutApp", "Thumbnail failed for project " + id, e);
        }
    }

    // ---- Add-ons: confirm, download with progress, delete -------------------------------------

    /**
     * The add-on download dialog: percent, bar and status text, with Cancel. The install runs in
     * scope (readyDialogCoroutine); onDone runs once the add-on is ready.
     */
    public static void showDownloadProgress(android.app.Activity activity, androidx.lifecycle.LifecycleCoroutineScope scope,
                                            AddonType type, kotlin.jvm.functions.Function0<?> onDone) {
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 3, pad, 0);
        android.widget.TextView percentText = new android.widget.TextView(activity);
        percentText.setText("0%");
        layout.addView(percentText);
        com.google.android.material.progressindicator.LinearProgressIndicator bar =
                new com.google.android.material.progressindicator.LinearProgressIndicator(activity);
        bar.setMax(100);
        layout.addView(bar);
        android.widget.TextView statusText = new android.widget.TextView(activity);
        statusText.setText(type.sizeMb + " MB • keep the app open");
        layout.addView(statusText);
        androidx.appcompat.app.AlertDialog dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                .setTitle("Downloading " + type.label + "…")
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        kotlinx.coroutines.Job job = kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT,
                (s, continuation) -> ReadyDialogCoroutineKt.readyDialogCoroutine(activity, type, dialog, () -> {
                    onDone.invoke();
                    return kotlin.Unit.INSTANCE;
                }, bar, percentText, statusText, continuation));
        // Cancel stops the download between chunks; readyDialogCoroutine then closes the dialog.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> job.cancel(null));
    }

    /** Asks before downloading the add-on; Download opens the progress dialog (ConfirmClickListener). */
    public static void installAddOn(android.app.Activity activity, androidx.lifecycle.LifecycleCoroutineScope scope,
                                    AddonType type, kotlin.jvm.functions.Function0<?> onDone) {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                .setTitle("Download " + type.label + "?")
                .setMessage("A one-time download of about " + type.sizeMb + " MB. Keep the app open until it finishes.")
                .setNegativeButton("Not now", null)
                .setPositiveButton("Download", new ConfirmClickListener(activity, scope, type, onDone))
                .show();
    }

    /** Deletes an installed add-on after a confirm, or offers the download when it is missing. */
    public static void manageAddOn(android.app.Activity activity, androidx.lifecycle.LifecycleCoroutineScope scope,
                                   AddonType type, kotlin.jvm.functions.Function0<?> onChanged) {
        if (!AddOnInstaller.isInstalled(activity, type)) {
            installAddOn(activity, scope, type, onChanged);
            return;
        }
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
                .setTitle("Delete " + type.label + "?")
                .setMessage("This removes the downloaded add-on from your phone. You can download it again any time.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", (d, which) -> {
                    AddOnInstaller.delete(activity, type);
                    onChanged.invoke();
                })
                .show();
    }

    // ---- Link downloads, cookies, sign-in -----------------------------------------------------

    /**
     * True when the WebView holds the site's sign-in cookie: "sessionid" on instagram.com, or one of
     * Google's session cookies on youtube.com for "youtube". Also called isSignedIn.
     */
    public static boolean hasSessionCookie(String site) {
        boolean youtube = "youtube".equals(site);
        String cookies = android.webkit.CookieManager.getInstance()
                .getCookie(youtube ? "https://www.youtube.com" : "https://www.instagram.com");
        if (cookies == null) {
            return false;
        }
        java.util.List<String> names = youtube
                ? java.util.Arrays.asList("SID", "__Secure-3PSID", "LOGIN_INFO")
                : java.util.Collections.singletonList("sessionid");
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            // An expired cookie is set again with an empty value (sign-out), which does not count.
            if (eq > 0 && names.contains(pair.substring(0, eq).trim()) && !pair.substring(eq + 1).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a finished download into the shared Movies (video) or Music (audio) collection under
     * "Creativity Pro", so it shows in the gallery; returns its content uri. Before Android 10 this
     * needs the storage permission, which the app does not ask for: the download then stays only in
     * the app's folder and null is returned.
     */
    public static android.net.Uri copyToMediaStore(android.content.Context context, java.io.File file, String displayName,
                                                   String mimeType, boolean audio) throws java.io.IOException {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return null;
        }
        android.net.Uri collection = audio
                ? android.provider.MediaStore.Audio.Media.getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : android.provider.MediaStore.Video.Media.getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL_PRIMARY);
        return EditorMedia.storeCopy(context, file, collection, displayName, mimeType,
                (audio ? android.os.Environment.DIRECTORY_MUSIC : android.os.Environment.DIRECTORY_MOVIES) + "/Creativity Pro", null);
    }

    /**
     * Applies a change to a saved project that is not open in the editor: loads it (or starts it
     * under the given name when it was never saved), applies the mutation and saves it.
     */
    public static void editProject(android.content.Context context, String projectId, String projectName, ProjectMutation mutation) {
        MediaTrack project = loadProject(context, projectId);
        if (project == null) {
            long now = System.currentTimeMillis();
            project = new MediaTrack(projectId, projectName, now, now, null, 1.0f, false, new java.util.ArrayList(), new java.util.ArrayList());
        }
        mutation.apply(project);
        saveProject(context, project);
    }

    // ---- Vocal jobs ---------------------------------------------------------------------------

    // ---- Editor: music library (the bodies are in MusicLibrary) ---------------------------------

    public static java.util.ArrayList<Track> loadMusicLibrary(android.content.Context context, String name) {
        return MusicLibrary.load(context, name);
    }

    public static void saveMusicLibrary(android.content.Context context, String name, java.util.List<Track> tracks) {
        MusicLibrary.save(context, name, tracks);
    }

    public static void addRecentTrack(android.content.Context context, Track track) {
        MusicLibrary.addRecentTrack(context, track);
    }

    // ---- Editor: import, playback, export -----------------------------------------------------
    // (The bodies are in EditorMedia.)

    public static String displayName(android.content.Context context, android.net.Uri uri) {
        return EditorMedia.displayName(context, uri);
    }

    public static boolean isImageUri(android.content.Context context, android.net.Uri uri) {
        return EditorMedia.isImageUri(context, uri);
    }

    /** Duration in ms of the media at uri, or 0 when it cannot be read. */
    public static long getMediaDurationMs(android.content.Context context, android.net.Uri uri) {
        return EditorMedia.getMediaDurationMs(context, uri);
    }

    public static Clip readVideoClip(android.content.Context context, android.net.Uri uri) {
        return EditorMedia.readVideoClip(context, uri);
    }

    public static Clip readImageClip(android.content.Context context, android.net.Uri uri) throws java.io.IOException {
        return EditorMedia.readImageClip(context, uri);
    }

    public static kotlin.Pair<Integer, Integer> computeExportSize(Clip first, float aspectRatio, Resolution resolution) {
        return EditorMedia.computeExportSize(first, aspectRatio, resolution);
    }

    public static androidx.media3.transformer.Composition buildTimelineComposition(java.util.List<Clip> clips, int width, int height, int frameRate,
            boolean muteAudio, java.util.List<?> layers, int sourceFrameRate, android.net.Uri transparentImage, long backgroundMs, android.net.Uri blackImage) {
        return EditorMedia.buildTimelineComposition(clips, width, height, frameRate, muteAudio, layers, sourceFrameRate, transparentImage, backgroundMs, blackImage);
    }

    public static androidx.media3.transformer.Composition buildSingleLayerComposition(AudioClip clip) {
        return EditorMedia.buildSingleLayerComposition(clip);
    }

    public static kotlin.Pair<android.net.Uri, kotlin.Pair<Integer, Integer>> saveToMediaStore(android.content.Context context, java.io.File file,
            String name, kotlin.jvm.internal.Ref.ObjectRef<Object> saveError) throws java.io.IOException {
        return EditorMedia.saveToMediaStore(context, file, name, saveError);
    }

    public static kotlin.Pair<android.net.Uri, kotlin.Pair<Integer, Integer>> saveAudioToMediaStore(android.content.Context context, java.io.File file,
            String title, kotlin.jvm.internal.Ref.ObjectRef<String> displayName, kotlin.jvm.internal.Ref.ObjectRef<String> suffix,
            kotlin.jvm.internal.Ref.ObjectRef<Object> saveError, kotlin.jvm.functions.Function1<? super Float, kotlin.Unit> progress) throws java.io.IOException {
        return EditorMedia.saveAudioToMediaStore(context, file, title, displayName, suffix, saveError, progress);
    }
}
