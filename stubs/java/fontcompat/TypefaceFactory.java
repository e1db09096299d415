// Stand-in: androidx.core TypefaceCompat.createFromFontInfo.
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package fontcompat;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceFactory {
    private TypefaceFactory() {}

    public static Typeface create(Context context, androidx.core.provider.FontsContractCompat.FontInfo[] fonts, int style) {
        return null;
    }
}
