// Stand-in: media3-transformer SequenceAssetLoader item switch runnable.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package export;

public final class ItemSwitcher {
    public ItemSequence sequence;
    public long elapsedOffset;
}
