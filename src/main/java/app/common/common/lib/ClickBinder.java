/*
 * Binds click actions to views through lambdas; either overload replaces any click listener the
 * view already had.
 */
package app.common.common.lib;

import android.view.View;

public class ClickBinder {
    public interface OnClick {
        void onClick(Object view);
    }

    public static void bind(View view, OnClick onClick) {
        view.setOnClickListener(onClick::onClick);
    }

    public static void bind(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }
}
