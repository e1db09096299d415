/*
 * Packages a RenderListener notification as a Runnable that can be handed to an executor; the kind
 * fixed at construction picks which listener method run calls.
 */
package app.dispatch;

import media.MediaTrack;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final RenderListener owner;

    public ActionRunnable(AddonItem addon, RenderListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public ActionRunnable(AddonItem addon, RenderListener owner, MediaTrack track) {
        this.kind = 0;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 calls no listener method and only dereferences owner; kind 1 calls onStarted, and
        // every other value calls onStopped.
        switch (this.kind) {
            case 0:
                this.owner.getClass();
                break;
            case 1:
                this.owner.onStarted();
                break;
            default:
                this.owner.onStopped();
                break;
        }
    }
}
