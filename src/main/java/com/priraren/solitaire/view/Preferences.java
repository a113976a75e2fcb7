/*
 * Reads the left-hand and draw-three boolean settings into one SettingsEntry on the first
 * getPreferences call and returns that same object afterwards; because loaded then stays true,
 * later changes to the stored settings are not read again.
 */
package com.priraren.solitaire.view;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.R;
import com.priraren.solitaire.image.ActivityUtils;
import com.priraren.solitaire.layout.SettingsEntry;

public final class Preferences {

    private final MainActivity activity;

    private final SettingsEntry preferences;

    private boolean loaded;

    public Preferences(MainActivity mainActivity) {
        activity = mainActivity;
        preferences = new SettingsEntry();
    }

    private void loadPreferences() {
        preferences.leftHand = ActivityUtils.getBooleanPref(R.string.pref_left_hand, activity);
        preferences.drawThree = ActivityUtils.getBooleanPref(R.string.pref_draw_three, activity);
    }

    public final SettingsEntry getPreferences() {
        if (!loaded) {
            loadPreferences();
            loaded = true;
        }
        return preferences;
    }
}
