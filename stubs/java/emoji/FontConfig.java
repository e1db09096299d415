// Stand-in: emoji2 EmojiCompat.Config as DefaultEmojiCompatConfig finds it (its metadata loader).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package emoji;

public final class FontConfig {
    public Object loader;
}
