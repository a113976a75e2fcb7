/*
 * Rebuilds the table background and card-back bitmaps off the UI thread and then installs the
 * result as the effects view's background. doInBackground clears the cache groups chosen by its
 * two Boolean arguments and loads both images into the board layout at the layout's table and card
 * sizes. It keeps the previous face image aside in a field. onPostExecute recycles that image,
 * draws the four pile slots onto a mutable copy of the new face image, and hands that copy to the
 * view, so the two stages must run in AsyncTask order.
 */
package com.priraren.solitaire.task;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.FrameLayout;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.R;
import com.priraren.solitaire.ViewIds;
import com.priraren.solitaire.image.BitmapCache;
import com.priraren.solitaire.image.BitmapLoader;
import com.priraren.solitaire.painter.StackPainter;
import com.priraren.solitaire.layout.BoardLayout;
import com.priraren.solitaire.layout.SettingsEntry;
import com.priraren.solitaire.view.FrameLayoutSizeExtension;

import java.lang.ref.WeakReference;

public class BackgroundRenderTask extends AsyncTask<Boolean, String, String> {
    /**
     * Held weakly, so get() returns null once the activity is collected; each use checks for that.
     */
    private final WeakReference<MainActivity> activityRef;
    private final BoardLayout layout;
    private final BitmapCache imageLoader;
    private final StackPainter cardRenderer;
    private final SettingsEntry settings;
    /** The face image this render replaced, recycled by onPostExecute. */
    private Bitmap replacedFaceImage;

    public BackgroundRenderTask(MainActivity mainActivity, StackPainter cardRenderer, BoardLayout layout, SettingsEntry settings) {
        super();
        this.cardRenderer = cardRenderer;
        this.layout = layout;
        this.settings = settings;
        this.activityRef = new WeakReference<>(mainActivity);
        // Each task builds its own BitmapCache from the activity passed in.
        this.imageLoader = new BitmapCache(mainActivity);
    }

    /**
     * Returns null for null input. Otherwise it returns a same-size ARGB_8888 bitmap. Alpha 0 means
     * the drawn pixels stay fully transparent.
     */
    private Bitmap makeTransparentCopy(Bitmap bitmap) {
        Bitmap copiedBitmap = null;
        if (bitmap != null) {
            copiedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(copiedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(0);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
        return copiedBitmap;
    }

    private void drawCardPiles() {
        BoardLayout slLayout = null;
        MainActivity activity = this.activityRef.get();
        if (activity != null) {
            slLayout = activity.getBoardLayout();
        }
        // Nothing is drawn when the activity is gone or no face image has been stored yet.
        if (slLayout == null || slLayout.getFaceImage() == null) {
            return;
        }
        // The stored bitmap may be immutable, so a mutable ARGB_8888 copy is made first; the
        // original is recycled and the copy replaces it in the layout before the canvas wraps it.
        Bitmap newImage = slLayout.getFaceImage().copy(Config.ARGB_8888, true);
        BitmapLoader.INSTANCE.recycleBitmap(slLayout.getFaceImage());
        slLayout.setFaceImage(newImage);
        Canvas canvas = new Canvas(slLayout.getFaceImage());
        // Slots are drawn at the first four pile origins only; with no renderer the copy is left
        // as it is.
        for (int i = 0; i < 4; i++) {
            if (this.cardRenderer != null) {
                this.cardRenderer.drawSlot(slLayout.getPileOrigins()[i], canvas);
            }
        }
    }

    @Override
    public String doInBackground(Boolean... params) {
        // params[0] selects the bg_game_ group and params[1] the bg_card_ group; a null entry
        // leaves that group alone, otherwise its Boolean is passed to clearCache. Both entries are
        // read, so two values must be given, as in execute(true, false).
        if (params[0] != null) {
            this.imageLoader.clearCache("bg_game_", params[0].booleanValue());
        }
        if (params[1] != null) {
            this.imageLoader.clearCache("bg_card_", params[1].booleanValue());
        }
        Bitmap oldGameImage = this.layout.getFaceImage();
        // The new image is stored now. The old one may still be the view's background, so it is
        // recycled on the UI thread in onPostExecute, which replaces that background.
        this.layout.setFaceImage(makeTransparentCopy(this.imageLoader.getBitmap(this.settings.backgroundPath, R.drawable.empty, "bg_game_", this.layout.getTableSize().x, this.layout.getTableSize().y, 0)));
        this.replacedFaceImage = oldGameImage;
        Bitmap oldBackImage = this.layout.getBackImage();
        // The card back is loaded at card size with the horizontal padding as the last argument;
        // unlike the face image, the old back is recycled at once on this thread.
        this.layout.setBackImage(this.imageLoader.getBitmap(this.settings.cardBackPath, R.drawable.card_bg, "bg_card_", this.layout.getCardSize().x, this.layout.getCardSize().y, this.layout.getPadding().x));
        BitmapLoader.INSTANCE.recycleBitmap(oldBackImage);
        return "";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Recycling comes before drawCardPiles, which replaces the face image once more with its
        // slot-drawn copy.
        BitmapLoader.INSTANCE.recycleBitmap(replacedFaceImage);
        drawCardPiles();
        FrameLayout fieldView;
        MainActivity activity = this.activityRef.get();
        if (activity != null) {
            // JELLY_BEAN is the first level with setBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fieldView = (FrameLayoutSizeExtension) activity.findCachedView(ViewIds.effectsView);
                if (fieldView != null) {
                    // The image is read from the activity's layout after drawCardPiles, so the
                    // view shows the copy with the slots drawn.
                    fieldView.setBackground(new BitmapDrawable(activity.getResources(), activity.getBoardLayout().getFaceImage()));
                    return;
                }
                return;
            }
            fieldView = (FrameLayoutSizeExtension) activity.findCachedView(ViewIds.effectsView);
            if (fieldView != null) {
                fieldView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), activity.getBoardLayout().getFaceImage()));
            }
        }
    }
}
