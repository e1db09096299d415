// Stand-in: emoji2 FontRequestEmojiCompatConfig.FontProviderHelper.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package fontprovider;

public final class FontBuilder {
}
