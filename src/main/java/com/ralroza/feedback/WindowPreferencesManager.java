package com.ralroza.feedback;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * Lays a window out edge to edge, under transparent system bars. The layouts' roots take the bars'
 * insets (fitsSystemWindows), so toolbars and content stay clear of them.
 */
public class WindowPreferencesManager {
    public static void applyEdgeToEdgePreference(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
