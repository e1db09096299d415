// Stand-in: emoji2 FontRequestEmojiCompatConfig.FontRequestMetadataLoader (its private lock, callback, context, font fetch and clean-up).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package emoji;

import android.content.Context;
import androidx.emoji2.text.EmojiCompat;
import java.util.concurrent.ThreadPoolExecutor;

public class FontRequestState implements MetadataLoader {
    public final Object lock = new Object();
    public EmojiCompat.MetadataRepoLoaderCallback callback;
    public fontprovider.FontBuilder fontBuilder;
    public Context context;
    public ThreadPoolExecutor executor;

    public androidx.core.provider.FontsContractCompat.FontInfo fetchFont() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void cleanUp() {
    }

    @Override
    public void load(LoadCallback callback) {
    }
}
