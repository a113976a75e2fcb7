package com.priraren.solitaire.layout;

/**
 * Plain mutable holder for one settings row; all fields are public.
 */
public final class SettingsEntry {

    public boolean enabled, selected;
    public boolean animationEnabled;
    public String label, value;
}
