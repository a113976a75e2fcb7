/*
 * Holds the Android resources and board layout that painter subclasses draw with; both start null
 * until their setters run.
 */
package com.priraren.solitaire.painter;

import android.content.res.Resources;

import com.priraren.solitaire.layout.BoardLayout;

public class BasePainter {
    protected Resources resources;
    protected BoardLayout layout;

    public final void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setLayout(BoardLayout layout) {
        this.layout = layout;
    }
}
