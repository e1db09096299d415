// Stand-in: androidx.core FontsContractCompat.FontInfo (result code and font uri).
// Only the members that the merged library code in app/dispatch or app/state reaches; never run by the app.
package fonts;

import android.net.Uri;

public final class FontRequestResult {
    public int resultCode;
    public Uri uri;
}
