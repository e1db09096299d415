package app.shared;

/** A callback that knows its owner; kind tells what it does for it. */
public final class OwnerCallback {

    public final Object owner;

    public final int kind;

    public OwnerCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
