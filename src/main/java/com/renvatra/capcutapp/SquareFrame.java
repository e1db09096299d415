package com.renvatra.capcutapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose height always equals its width. If the width spec is unbounded, the height is left
 * unbounded too.
 */
public final class SquareFrame extends FrameLayout {
    public SquareFrame(Context context) {
        this(context, null);
    }

    public SquareFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force height = width so the child always sees a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
