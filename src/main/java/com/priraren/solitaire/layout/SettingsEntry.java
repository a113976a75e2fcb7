package com.priraren.solitaire.layout;

/**
 * Plain mutable holder for the game's settings; all fields are public. The paths name the images
 * of the table and the card back.
 */
public final class SettingsEntry {

    public boolean leftHand, drawThree;
    public boolean animationEnabled;
    public String backgroundPath, cardBackPath;
}
