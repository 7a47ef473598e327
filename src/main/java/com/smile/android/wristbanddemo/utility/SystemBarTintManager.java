package com.smile.android.wristbanddemo.utility;

import android.app.Activity;

/**
 * Status bar tint of an activity. The home page sets the bar transparent through the window
 * itself, so nothing more is kept here.
 */
public class SystemBarTintManager {
    public SystemBarTintManager(Activity activity) {
    }
}
