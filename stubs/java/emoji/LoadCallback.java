// Stand-in: emoji2 EmojiCompat.MetadataRepoLoaderCallback wrapper that shuts its loader thread down.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package emoji;

import androidx.emoji2.text.EmojiCompat;
import java.util.concurrent.ThreadPoolExecutor;

public final class LoadCallback {
    public final EmojiCompat.MetadataRepoLoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public LoadCallback(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
