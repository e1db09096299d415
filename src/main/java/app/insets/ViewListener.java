package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets listener that pads its view by the system bars, so content stays clear of the
 * status and navigation bars. Code 23 is the home screen root, 25 the site sign-in root; both pad
 * the same way, on top of the padding the view had before the first insets arrived.
 */
public final class ViewListener implements OnApplyWindowInsetsListener {
    public final int code;
    // The view's own padding, taken when the first insets arrive.
    private int[] basePadding;

    public ViewListener(int code) {
        this.code = code;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (this.basePadding == null) {
            this.basePadding = new int[] {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
        }
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(this.basePadding[0] + bars.left, this.basePadding[1] + bars.top,
                this.basePadding[2] + bars.right, this.basePadding[3] + bars.bottom);
        return insets;
    }
}
