/*
 * Shows the move count, score and elapsed time in the score panel. The constructor finds the three
 * value views and gives them and their titles the activity's typeface; refresh then writes the
 * table's history size, its score and the game timer's formatted time into them.
 */
package com.priraren.solitaire.view;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.ViewIds;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.image.TimeFormatter;

public final class ScoreBoard {

    private final MainActivity activity;
    private final AppCompatTextView movesText;
    private final AppCompatTextView pointsText;
    private final AppCompatTextView timeText;
    private final View scoreView;

    public ScoreBoard(MainActivity mainActivity) {
        activity = mainActivity;
        scoreView = activity.findCachedView(ViewIds.scoreView);
        movesText = scoreView.findViewById(ViewIds.score_moves);
        pointsText = scoreView.findViewById(ViewIds.score_points);
        timeText = scoreView.findViewById(ViewIds.score_time);
        // Typeface setup is optional: views missing from the layout are skipped and any exception
        // is swallowed, leaving the default font.
        try {
            Typeface typeface = activity.getTypeface();
            if (typeface != null) {
                if (movesText != null) movesText.setTypeface(typeface);
                if (pointsText != null) pointsText.setTypeface(typeface);
                if (timeText != null) timeText.setTypeface(typeface);
                TextView titleMoves = scoreView.findViewById(ViewIds.title_moves);
                if (titleMoves != null) titleMoves.setTypeface(typeface);
                TextView titlePoints = scoreView.findViewById(ViewIds.title_points);
                if (titlePoints != null) titlePoints.setTypeface(typeface);
                TextView titleTime = scoreView.findViewById(ViewIds.title_time);
                if (titleTime != null) titleTime.setTypeface(typeface);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Unlike the constructor, refresh does not check the value views for null, so it needs all
     * three present.
     */
    public final void refresh() {
        Table table = activity.getTable();
        movesText.setText(String.valueOf(table.getHistory().size()));
        pointsText.setText(String.valueOf(table.getScore()));

        // Elapsed time comes from the activity's game timer rather than from the table.
        String formatted = TimeFormatter.INSTANCE.format(activity.getGameTimer().elapsed());
        timeText.setText(formatted);
    }
}
