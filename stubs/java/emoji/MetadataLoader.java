// Stand-in: emoji2 EmojiCompat.MetadataRepoLoader.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package emoji;

public interface MetadataLoader {
    void load(LoadCallback callback);
}
