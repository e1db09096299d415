package app.media;

/**
 * One row of the home project list, read from files/projects/<id>.json by LoadProjectsTask.
 * updatedAt is the last save time in ms; durationMs is the sum of the trimmed clip lengths.
 */
public final class ProjectSummary {
    public final String id;
    public final String name;
    public final long updatedAt;
    public final long durationMs;
    public final int clipCount;
    public final int layerCount;

    public ProjectSummary(String id, String name, long updatedAt, long durationMs, int clipCount, int layerCount) {
        this.id = id;
        this.name = name;
        this.updatedAt = updatedAt;
        this.durationMs = durationMs;
        this.clipCount = clipCount;
        this.layerCount = layerCount;
    }
}
