// Stand-in: androidx.core TypefaceCompatUtil.mmap and emoji2 DefaultEmojiCompatConfig lookup.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package helpers;

import android.content.Context;
import android.net.Uri;
import java.nio.MappedByteBuffer;

public final class MathUtils {
    private MathUtils() {}

    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        return null;
    }

    public static emoji.FontConfig findFontConfig(Context context) {
        return null;
    }
}
