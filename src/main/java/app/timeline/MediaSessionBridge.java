package app.timeline;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

public final class MediaSessionBridge extends EmojiCompat.MetadataRepoLoaderCallback {
    // Library code merged into the app: the emoji metadata loader callback. Nothing in the app
    // loads emoji metadata through it.
    @Override
    public void onLoaded(MetadataRepo metadataRepo) {
    }

    @Override
    public void onFailed(Throwable throwable) {
    }
}
