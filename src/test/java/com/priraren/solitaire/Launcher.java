package com.priraren.solitaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the board shows:
 * mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        Play play = Play.start();
        System.out.println(play.activity.getTable());
        System.out.println("Moves, points, time: " + play.scores());
    }
}
