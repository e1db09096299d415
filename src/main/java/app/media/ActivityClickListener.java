/*
 * Forwards a click to the action held by a RowHolder; holder.action is read when the click
 * happens, not when the listener is built, so the listener uses whatever that field holds at click
 * time.
 */
package app.media;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final RowHolder holder;

    public ActivityClickListener(RowHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        final RowHolder holder = this.holder;
        // Both action values run holder.action.invoke(), so action does not change behaviour.
        switch (this.action) {
            case 0:
                holder.action.invoke();
                return;
            default:
                holder.action.invoke();
                return;
        }
    }
}
