package com.renvatra.capcutapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.shadows.ShadowLooper;

/** Reading and tapping what a screen shows, as the tests do it. */
public final class TestViews {
    private TestViews() {}

    /** The texts of the TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Those texts, each followed by a line break. */
    public static String text(View root) {
        StringBuilder all = new StringBuilder();
        for (String t : texts(root)) {
            all.append(t).append('\n');
        }
        return all.toString();
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    /** The first TextView under root that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View first(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the editor's bottom-toolbar item with this label and runs what it posts. */
    public static void tapTool(MainActivity editor, String label) {
        ViewGroup bar = editor.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.toolLabel)).getText())) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tool " + label);
    }
}
