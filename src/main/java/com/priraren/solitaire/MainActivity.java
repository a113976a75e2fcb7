/*
 * Hosts the game's one screen and acts as the hub the rest of the game reaches through. onCreate
 * builds the helpers, each handed this activity, and the board view's size changes come in through
 * notifyResized, which starts BoardSetupTask while storage is still unset. Lifecycle and setting
 * changes become Analytics events for whatever loggers are registered, and the options menu drives
 * the table through GameFlowController and CardAnimator. The per-card arrays are indexed by Card
 * ordinal and shared, through plain getters and setters, with the code that draws and moves cards.
 */
package com.priraren.solitaire;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import com.priraren.solitaire.animation.GameFlowController;
import com.priraren.solitaire.animation.WelcomeAnimator;
import com.priraren.solitaire.game.AutoFinisher;
import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.layout.BoardLayout;
import com.priraren.solitaire.layout.GameStorage;
import com.priraren.solitaire.layout.Stopwatch;
import com.priraren.solitaire.listener.Analytics;
import com.priraren.solitaire.scores.ScoresService;
import com.priraren.solitaire.task.BoardSetupTask;
import com.priraren.solitaire.view.Preferences;
import com.priraren.solitaire.view.StatsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's one screen: the board, its score view and the options menu. The board is set up by
 * BoardSetupTask once its view has a size.
 */
public final class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled on first lookup by findCachedView; an id that found no view is stored as null, which
     * reads as missing, so it is looked up again next time.
     */
    private final Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Indexed by Card ordinal, 0 to 51: the view that shows each card on the board.
     */
    private final AppCompatImageView[] cardImages = new AppCompatImageView[Card.values().length];
    /**
     * Whether each card, by ordinal, shows its face; every entry is false until set.
     */
    private final boolean[] cardFaceUp = new boolean[Card.values().length];
    private final Bitmap[] cardBitmaps = new Bitmap[Card.values().length];
    private Bitmap cardBack;

    private Preferences preferences;
    private Stopwatch gameTimer;
    private BoardLayout boardLayout;
    private CardAnimator cardAnimator;
    private GameFlowController game;
    private WelcomeAnimator welcomeAnimator;
    private StatsManager statsManager;
    private AutoFinisher autoFinisher;
    private Table table;
    private GameStorage storage;
    /**
     * Stays 0 until setAnimationDuration is called.
     */
    private int animationDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loggers of an earlier instance would act on its views.
        Analytics.AnalyticsLogger.clear();
        setContentView(R.layout.activity_main);
        preferences = new Preferences(this);
        gameTimer = new Stopwatch();
        boardLayout = new BoardLayout();
        cardAnimator = new CardAnimator(this);
        game = new GameFlowController(this);
        welcomeAnimator = new WelcomeAnimator(this);
        statsManager = new StatsManager(this);
        autoFinisher = new AutoFinisher();
        // Paired with the unregister in onDestroy, so a destroyed activity stops hearing of
        // setting changes.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loggers registered for PAUSED hear this; StateChangeListener, for one, freezes the clock
        // on it and saves the table with its elapsed time.
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.PAUSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On UN_PAUSED, StateChangeListener resumes the clock unless the game is complete, and
        // restarts its one-second score refresh.
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.UN_PAUSED);
    }

    /** A changed setting is read afresh (Preferences reads once) and reaches the game. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        preferences = new Preferences(this);
        // Keys are matched against the string resources; a change to any other key only refreshes
        // the menu.
        if (getString(R.string.pref_draw_three).equals(key)) {
            Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.DRAW_THREE_SET);
        } else if (getString(R.string.pref_left_hand).equals(key)) {
            Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.LEFT_HAND_SET);
        }
        // The menu's check marks are read from preferences, so the menu is rebuilt to match the
        // new values.
        refreshOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Undo needs a table that set-up has filled, at least one move in its history, a game not yet
     * complete and no animation running; undo all uses the same rule.
     */
    private boolean canUndo() {
        return table != null && !table.getHistory().isEmpty() && !table.isComplete() && !game.getAnimating();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Table stays null until set-up sets it, so new game is off until then.
        menu.findItem(R.id.menu_new_game).setEnabled(table != null);
        menu.findItem(R.id.menu_undo).setEnabled(canUndo());
        menu.findItem(R.id.menu_undo_all).setEnabled(canUndo());
        menu.findItem(R.id.menu_draw_three).setChecked(preferences.getPreferences().drawThree);
        menu.findItem(R.id.menu_left_hand).setChecked(preferences.getPreferences().leftHand);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each action checks its condition again, so a click is ignored if the state changed after
        // the menu was prepared.
        if (id == R.id.menu_new_game && table != null) {
            game.startNewGame();
        } else if (id == R.id.menu_undo && canUndo()) {
            cardAnimator.getUndoAnimation().start();
            statsManager.update();
            refreshOptionsMenu();
        } else if (id == R.id.menu_undo_all && canUndo()) {
            game.undoAll();
        } else if (id == R.id.menu_draw_three) {
            // Each toggle passes the opposite of the current setting, read from the latest
            // Preferences.
            game.setDrawThree(!preferences.getPreferences().drawThree);
        } else if (id == R.id.menu_left_hand) {
            game.setLeftHand(!preferences.getPreferences().leftHand);
        } else {
            // Items not handled here go to the superclass, whose answer is returned; handled ones
            // return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void refreshOptionsMenu() {
        // Makes the system call onPrepareOptionsMenu again, so enabled and checked states follow
        // the game.
        invalidateOptionsMenu();
    }

    /**
     * The first size of the board starts its set-up; each later change logs RESIZED, which lays
     * the board out again.
     */
    public void notifyResized() {
        // While storage is unset, each size change starts another set-up task instead of logging
        // RESIZED.
        if (storage == null) {
            new BoardSetupTask(this).execute();
        } else {
            Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.RESIZED);
        }
    }

    /** Shows the game that the set-up placed on the board. */
    public void resumeGame() {
        statsManager.update();
        refreshOptionsMenu();
    }

    /** Hands the stats of both draw modes to the scores service. */
    public void submitAllScores() {
        // Needs storage, so call it only after set-up has set it; each mode's stats are loaded
        // afresh from its own file.
        ScoresService.submit(false, storage.loadStats(false));
        ScoresService.submit(true, storage.loadStats(true));
    }

    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /** The screen y of the board, to turn screen points into board points. */
    public int getContentOffset() {
        int[] location = new int[2];
        // Example: with the board at screen y 240, a touch at screen y 300 lies at board y 60 once
        // this offset is subtracted.
        findCachedView(ViewIds.effectsView).getLocationOnScreen(location);
        return location[1];
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * The card argument is a Card ordinal; a value outside 0 to 51 throws. The same holds for the
     * other per-card getters and setters below.
     */
    public AppCompatImageView getCardImage(int card) {
        return cardImages[card];
    }

    public void setCardImage(int card, AppCompatImageView view) {
        cardImages[card] = view;
    }

    /** True while the card shows its face. */
    public boolean isCardFaceUp(int card) {
        return cardFaceUp[card];
    }

    public void setCardFaceUp(int card, boolean faceUp) {
        cardFaceUp[card] = faceUp;
    }

    public Bitmap getCardBitmap(int card) {
        return cardBitmaps[card];
    }

    public void setCardBitmap(int card, Bitmap bitmap) {
        cardBitmaps[card] = bitmap;
    }

    /** The card back that face-down cards show. */
    public Bitmap getCardBack() {
        return cardBack;
    }

    public void setCardBack(Bitmap bitmap) {
        cardBack = bitmap;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public GameStorage getStorage() {
        return storage;
    }

    public void setStorage(GameStorage storage) {
        this.storage = storage;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    /**
     * Returns the latest Preferences, which onSharedPreferenceChanged replaces on each change, so
     * callers should read it when needed rather than keep it.
     */
    public Preferences getSettingsManager() {
        return preferences;
    }

    public Stopwatch getGameTimer() {
        return gameTimer;
    }

    public BoardLayout getBoardLayout() {
        return boardLayout;
    }

    public CardAnimator getCardAnimator() {
        return cardAnimator;
    }

    public GameFlowController getGame() {
        return game;
    }

    public WelcomeAnimator getWelcomeAnimator() {
        return welcomeAnimator;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public AutoFinisher getAutoFinisher() {
        return autoFinisher;
    }
}
