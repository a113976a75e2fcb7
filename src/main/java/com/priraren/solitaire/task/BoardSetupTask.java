/*
 * Prepares a game board in three stages that run in AsyncTask order. onPreExecute, on the UI
 * thread, creates storage, loads the saved table and stats, resets finished or untouched games,
 * clears the effects view and computes a first layout; its settings and layout fields are then
 * read by doInBackground. doInBackground loads the suit icons, builds the StackPainter, renders
 * the background and pile outlines, and pre-draws one bitmap per card plus a card back.
 * onPostExecute installs the background, adds the deck view and one image view per card, and
 * registers listeners. Later resize and left-hand events call layoutBoard, which recomputes the
 * layout and starts a BackgroundRenderTask.
 */
package com.priraren.solitaire.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.R;
import com.priraren.solitaire.ViewIds;
import com.priraren.solitaire.animation.GameFlowController;
import com.priraren.solitaire.animation.WelcomeAnimator;
import com.priraren.solitaire.listener.Analytics;
import com.priraren.solitaire.listener.CardDragListener;
import com.priraren.solitaire.listener.GameStartListener;
import com.priraren.solitaire.listener.StateChangeListener;
import com.priraren.solitaire.listener.WinLossListener;
import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.GameStats;
import com.priraren.solitaire.game.PileMove;
import com.priraren.solitaire.game.RecycleMove;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.image.BitmapLoader;
import com.priraren.solitaire.image.SwipeTouchListener;
import com.priraren.solitaire.layout.BoardLayout;
import com.priraren.solitaire.layout.GameStorage;
import com.priraren.solitaire.layout.SettingsEntry;
import com.priraren.solitaire.painter.StackPainter;
import com.priraren.solitaire.view.FrameLayoutSizeExtension;

// A background task that really does almost everything
public final class BoardSetupTask extends AsyncTask<MainActivity, Void, Object> {
	/**
	 * Held strongly for the task's lifetime; every stage and every registered listener reaches the
	 * game through it.
	 */
	private final MainActivity activity;
	/**
	 * Assigned in onPreExecute and read by doInBackground, so the stages must run in that order.
	 */
	private BoardLayout layout;
	/**
	 * Created in doInBackground and null before then, which is why each use is guarded.
	 */
	private StackPainter cardRenderer;
	/**
	 * Created in onPostExecute; layoutBoard checks it for null before moving it.
	 */
	private AppCompatImageView deckView;
	private SettingsEntry settings;

	public BoardSetupTask(MainActivity mainActivity) {
		activity = mainActivity;
	}

	/**
	 * Maps a card ordinal to a suit name in blocks of 13: ordinal 27 gives 27 / 13 = 2, hearts,
	 * and 0 to 12 give clubs; any quotient above 2, such as 40 / 13 = 3, falls through to spades.
	 */
	private String getSuitName(int number) {
		switch (number / 13) {
		case 0:
			return activity.getString(R.string.clubs);
		case 1:
			return activity.getString(R.string.diamonds);
		case 2:
			return activity.getString(R.string.hearts);
		}
		return activity.getString(R.string.spades);
	}

	/**
	 * Registered only from onPostExecute, after the deck view exists; every RESIZED event re-runs
	 * layoutBoard.
	 */
	private void registerResizeListener() {
		Analytics.AnalyticsLogger.register(new Analytics.AnalyticsLogger() {
			@Override
			public void onGameEvent(Analytics.AnalyticsEvent event) {
				layoutBoard();
			}
		}, Analytics.AnalyticsEvent.RESIZED);
	}

	/**
	 * Called at the end of doInBackground, so these listeners are registered on the worker thread.
	 */
	private void registerGameListeners() {
		Analytics.AnalyticsLogger.register(new WinLossListener(activity),
				Analytics.AnalyticsEvent.WON, Analytics.AnalyticsEvent.LOST);
		Analytics.AnalyticsLogger.register(new GameStartListener(activity),
				Analytics.AnalyticsEvent.GAME_STARTED,
				Analytics.AnalyticsEvent.MOVED);
		Analytics.AnalyticsLogger.register(new Analytics.AnalyticsLogger() {
			@Override
			public void onGameEvent(Analytics.AnalyticsEvent event) {
		    	layoutBoard();
			}
		}, Analytics.AnalyticsEvent.LEFT_HAND_SET);
		Analytics.AnalyticsLogger.register(new Analytics.AnalyticsLogger() {
			@Override
			public void onGameEvent(Analytics.AnalyticsEvent event) {
				// Copies the drawThree preference into the live table, then starts the slide
				// animation created with argument 0.
				activity.getTable().setDrawThree(activity.getSettingsManager().getPreferences().drawThree);
				activity.getCardAnimator().createSlideAnimation(0).start();
			}
		}, Analytics.AnalyticsEvent.DRAW_THREE_SET);
	}

	/**
	 * Uses the same steps as BackgroundRenderTask.drawCardPiles: the face image is copied to a
	 * mutable bitmap, the old one is recycled and replaced, and the first four pile slots are
	 * drawn on it.
	 */
	private void drawPileOutlines() { // Draws empty slots underneath... everything
		BoardLayout slLayout = activity.getBoardLayout();
		if (slLayout.getFaceImage() == null) {
			return;
		}

		Bitmap newImage = slLayout.getFaceImage().copy(Config.ARGB_8888, true);
		BitmapLoader.INSTANCE.recycleBitmap(slLayout.getFaceImage());
		slLayout.setFaceImage(newImage);
		Canvas canvas = new Canvas(slLayout.getFaceImage());
		for (int i = 0; i < 4; i++) { // Draw pile outlines
			if (cardRenderer != null) {
				cardRenderer.drawSlot(slLayout.getPileOrigins()[i], canvas);
			}
		}
	}

	/**
	 * Recomputes pile positions from the effects view's current size and hand setting, then
	 * redraws the background asynchronously; the stats manager is updated even when the view is
	 * not found.
	 */
	private void layoutBoard() {
		BoardLayout slLayout = activity.getBoardLayout();
		FrameLayoutSizeExtension fieldView = (FrameLayoutSizeExtension)activity.findCachedView(ViewIds.effectsView);
		if (fieldView != null) {
			slLayout.computeLayout(fieldView.getWidth(), fieldView.getHeight(), activity.getSettingsManager().getPreferences().leftHand);
			// Pile origin 12 is where the deck view sits, and where onPostExecute places every new
			// card view.
			Point dealOrigin = slLayout.getPileOrigins()[12];
			if (dealOrigin != null) {
				if (deckView != null) {
					deckView.setX(dealOrigin.x);
				}
				if (deckView != null) {
					deckView.setY(dealOrigin.y);
				}
			}
			// cancelAndLayout runs only while the stats manager reports active.
			if (activity.getStatsManager().isActive()) {
				activity.getCardAnimator().cancelAndLayout();
			}

			// The old background is cleared first, since BackgroundRenderTask recycles the face
			// image it showed and installs a new one in its own onPostExecute.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				fieldView.setBackground(null);
			} else {
				fieldView.setBackgroundDrawable(null);
			}

			BackgroundRenderTask bgTask = new BackgroundRenderTask(activity, cardRenderer, slLayout, activity.getSettingsManager().getPreferences());
			// Both arguments are non-null, so clearCache runs for both groups: with true for the
			// game background and false for the card back.
			bgTask.execute(true, false);
		}
    	activity.getStatsManager().update();
	}

	/**
	 * Registered last in onPostExecute, after the card views exist and the game has resumed.
	 */
	private void registerStateListener() {
		StateChangeListener listener = new StateChangeListener(activity);
		Analytics.AnalyticsLogger.register(listener,
				Analytics.AnalyticsEvent.MOVED, Analytics.AnalyticsEvent.GAME_STARTED,
				Analytics.AnalyticsEvent.LOST, Analytics.AnalyticsEvent.WON,
				Analytics.AnalyticsEvent.PAUSED, Analytics.AnalyticsEvent.UN_PAUSED);
    }

	@Override
	protected Object doInBackground(MainActivity ... params) {
		// Suit icons are three quarters of the margin, with integer division: a margin of 50 gives
		// 150 / 4 = 37 pixels.
		int suitIconSize = layout.getMargin() * 3 / 4;
		layout.getSuitIcons()[0] = BitmapLoader.INSTANCE.loadScaledResource(R.drawable.suit0, suitIconSize,suitIconSize, activity.getResources());
		layout.getSuitIcons()[1] = BitmapLoader.INSTANCE.loadScaledResource(R.drawable.suit1, suitIconSize,suitIconSize, activity.getResources());
		layout.getSuitIcons()[2] = BitmapLoader.INSTANCE.loadScaledResource(R.drawable.suit2, suitIconSize,suitIconSize, activity.getResources());
		layout.getSuitIcons()[3] = BitmapLoader.INSTANCE.loadScaledResource(R.drawable.suit3, suitIconSize,suitIconSize, activity.getResources());

		cardRenderer = new StackPainter();
		cardRenderer.setResources(activity.getResources());
		cardRenderer.setLayout(layout);

		// doInBackground is called directly, so the background loads synchronously on this worker
		// thread and that task's onPostExecute never runs; this task's own onPostExecute installs
		// the background instead.
		new BackgroundRenderTask(activity, cardRenderer, layout, settings).doInBackground(false, false);
		// Must follow the background load, since it copies the face image just stored there.
		drawPileOutlines();

		// Each card bitmap is two pixels larger than the card size in both directions, matching
		// the view size used in onPostExecute.
		int width = layout.getCardSize().x + 2;
		int height = layout.getCardSize().y + 2;
		for (Card cardIndex : Card.values()) {
			Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			CardPile pile = new CardPile(cardIndex);
			// A one-card pile with setFaceUp(1) is drawn at the origin, and the result is stored
			// under the card's ordinal.
			pile.setFaceUp(1);
			if (cardRenderer != null) {
				cardRenderer.drawDeck(pile, new Point(0, 0), new Canvas(bmp));
			}
			activity.setCardBitmap(cardIndex.ordinal(), bmp);
		}

		// The card back is a pile holding Card.H1 with no setFaceUp call, drawn the same way;
		// onPostExecute shows it on every card view at the start.
		Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		if (cardRenderer != null) {
			cardRenderer.drawDeck(new CardPile(Card.H1), new Point(0, 0), new Canvas(bmp));
		}
		activity.setCardBack(bmp);

		registerGameListeners();
		return null;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onPostExecute(Object result) {
		BoardLayout slLayout = activity.getBoardLayout();
		Point cardPoint;
		FrameLayoutSizeExtension tableLayout = (FrameLayoutSizeExtension)activity.findCachedView(ViewIds.effectsView);

		// Without the effects view, only the welcome fade, the resize notice and the progress-bar
		// hiding below still run.
		if (tableLayout != null) {
			// Draw background
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    			// Only the face image built in doInBackground is shown here; the API split matches
    			// setBackground first appearing in JELLY_BEAN.
    			tableLayout.setBackground(new BitmapDrawable(activity.getResources(), slLayout.getFaceImage()));
			} else {
	    		tableLayout.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), slLayout.getFaceImage()));
    		}

            GameFlowController gameFlowController = activity.getGame();
            if (gameFlowController != null) {
            	gameFlowController.redraw();
            }

			int cardWidth = slLayout.getCardSize().x + 2, cardHeight = slLayout.getCardSize().y + 2;

			// Create deck UI and move to initial position
			deckView = new AppCompatImageView(activity);
			// The deck view is added before the card views, so the FrameLayout draws the cards
			// above it.
			tableLayout.addView(deckView);
			deckView.setLayoutParams(new LayoutParams(cardWidth, cardHeight));
			cardPoint = slLayout.getPileOrigins()[12];
			if (cardPoint != null) {
				deckView.setX(cardPoint.x);
				deckView.setY(cardPoint.y);
			}

			Bitmap gfx = Bitmap.createBitmap(cardWidth, cardHeight, Config.ARGB_8888);
			if (cardRenderer != null) { // Draw the basic image
				// The deck image is an empty CardPile, drawn once at card-bitmap size.
				cardRenderer.drawDeck(new CardPile(), new Point(0, 0), new Canvas(gfx));
			}
			deckView.setImageBitmap(gfx);
			deckView.setContentDescription(activity.getString(R.string.deck));
			deckView.setOnTouchListener(new SwipeTouchListener() {
				@Override
				protected void onTap(int x, int y) {
					Table table = activity.getTable();

					// A tap recycles the waste only when the deck is empty, and otherwise deals from
					// pile 12. When both are empty, the tap does nothing.
					if (table.getWaste().getSize() > 0 && table.getGameDeck().getSize() == 0) {
						activity.getCardAnimator().createMoveAnimation(new RecycleMove()).start();
					} else if (table.getGameDeck().getSize() > 0) {
						PileMove deal = new PileMove(12, 0, 11);
						activity.getCardAnimator().createMoveAnimation(deal).start();
					}
				}
			});
			registerResizeListener();

			// Create card UIs
			for (Card cardIndex : Card.values()) {
				// One view is made for each Card value; each starts at pile 12 showing the card
				// back until cancelAndLayout runs below.
				AppCompatImageView view = new AppCompatImageView(activity);
				view.setLayoutParams(new LayoutParams(cardWidth, cardHeight));

				// Move to deck pile
				cardPoint = slLayout.getPileOrigins()[12];
				if (cardPoint != null) {
					view.setX(cardPoint.x);
					view.setY(cardPoint.y);
				}

				// Set card image and some attributes
				view.setImageBitmap(activity.getCardBack());
				// The tag holds the ordinal, the same index used by setCardImage and
				// setCardBitmap.
				view.setTag(cardIndex.ordinal());
				CardDragListener listener = new CardDragListener(activity, cardIndex);
				String desc = getSuitName(cardIndex.ordinal());
				// The description joins the rank name and the suit from getSuitName with no
				// separator.
				view.setContentDescription(cardIndex.getRankName() + desc);
				view.setOnTouchListener(listener);
				// Each drag listener also receives WON and GAME_STARTED events.
				Analytics.AnalyticsLogger.register(listener, Analytics.AnalyticsEvent.WON, Analytics.AnalyticsEvent.GAME_STARTED);

				// Display it
				tableLayout.addView(view);
				activity.setCardImage(cardIndex.ordinal(), view);
			}
			// Runs once all card views exist; resumeGame and the state listener follow it.
			activity.getCardAnimator().cancelAndLayout();
			activity.resumeGame();
			registerStateListener();
		}

		WelcomeAnimator welcomeAnimator = activity.getWelcomeAnimator();
		if (welcomeAnimator != null) {
			welcomeAnimator.fadeOutWelcome();
		}
        // notifyResized is sent whether or not the effects view was found.
        activity.notifyResized();

		// Hides the progress bar that onPreExecute made visible.
		ProgressBar progress = (ProgressBar)activity.findCachedView(ViewIds.progressBar);
		if (progress != null) {
            progress.setVisibility(View.GONE);
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Load or create board storage
		GameStorage storage = new GameStorage(activity.getFilesDir());
		activity.setStorage(storage);

		// Set common animation duration
		activity.setAnimationDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));

		// Load game data
		settings = activity.getSettingsManager().getPreferences();
		Table table = storage.loadTable(settings.drawThree);
		activity.setTable(table);
		// Stats are loaded for the draw mode the loaded table reports, not directly from the
		// preference.
		GameStats stats = storage.loadStats(table.isDrawThree());

		// A table with no history and no game played is reset and saved as a new game.
		if (table.getHistory().size() == 0 && stats.getPlays() == 0L) { // Empty games
			table.reset();
			activity.getAutoFinisher().prepare(table);
			storage.saveTable(table);
		} else if (table.isComplete()) { // Won games
			// A complete table is reset. It is dealt at once only when the stats show at least 4
			// games played; otherwise the auto finisher prepares it.
			table.reset();
			if (stats.getPlays() >= 4) {
				table.deal();
			} else {
				activity.getAutoFinisher().prepare(table);
			}
			storage.saveTable(table);
		}
		activity.getGameTimer().reset();
		// The timer is set after any reset above, so it takes the elapsed time of the table as it
		// stands then.
		activity.getGameTimer().setElapsed(table.getElapsedTime());

		// Build initial layout
		layout = activity.getBoardLayout();
		ProgressBar progress = (ProgressBar)activity.findCachedView(ViewIds.progressBar);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		FrameLayoutSizeExtension tableLayout = (FrameLayoutSizeExtension)activity.findCachedView(ViewIds.effectsView);
		if (tableLayout != null) {
			// Views left from an earlier setup are removed before onPostExecute adds the new deck
			// and card views.
			tableLayout.removeAllViews();
			// A first layout is computed here so doInBackground can read margin, card size and
			// pile origins; it uses the view's current size, which Android reports as zero before
			// the view is laid out.
			layout.computeLayout(tableLayout.getWidth(), tableLayout.getHeight(), activity.getSettingsManager().getPreferences().leftHand);
		}
	}
}
