package app.actions;

import android.view.View;

import app.media.StoragePanel;

import com.renvatra.capcutapp.SiteLoginActivity;

/**
 * Click listener of a screen button, chosen by kind: 4 opens the storage and add-ons panel
 * (HomeActivity's Storage button), 7 closes the site sign-in screen (its Done button).
 */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                ((StoragePanel) this.target).show();
                return;
            default:
                ((SiteLoginActivity) this.target).finishLogin();
                return;
        }
    }
}
