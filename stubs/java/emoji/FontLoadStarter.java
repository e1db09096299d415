// Stand-in: emoji2 EmojiCompatInitializer.BackgroundDefaultLoader (its context).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package emoji;

import android.content.Context;

public final class FontLoadStarter {
    public Context context;
}
