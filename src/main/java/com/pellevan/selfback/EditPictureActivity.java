/*
 * Edits a picture loaded from a private temporary JPEG by layering movable text and sticker items
 * over it, then flattens everything into one bitmap to save or share. Each item lives both in the
 * overlay FrameLayout and in the items list, whose order is both the export draw order and the
 * hit-test order, last being topmost, while currentItem is the one being edited. Touch events feed
 * a rotation detector and a double-tap detector, and the resizing and rotating flags then decide
 * whether a gesture drags, rotates or, on release, selects an item. Selecting swaps the option bar
 * for the edit bar in text or sticker mode through chained animations, and onOk reverses that.
 * Each export path calls createFinalPicture, writes a JPEG to the public Pictures folder and hands
 * its file URI to another app or the media scanner.
 */
package com.pellevan.selfback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevan.selfback.resizing.RotationGestureDetector;
import com.pellevan.selfback.resizing.SingleFingerView;
import com.pellevan.selfback.tools.TextTool;
import com.pellevan.selfback.views.ColorOption;
import com.pellevan.selfback.views.ColorOptionSelector;
import com.pellevan.selfback.views.FontOption;
import com.pellevan.selfback.views.FontOptionSelector;
import com.pellevan.selfback.views.StickerOption;
import com.pellevan.selfback.views.StickerOptionSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Registers as the rotation listener so that OnRotation receives angle updates from
 * mRotationDetector, which onTouchEvent feeds with every touch event.
 */
public class EditPictureActivity extends FragmentActivity implements RotationGestureDetector.OnRotationGestureListener {

    private static final String TAG = "EditPictureActivity";

    /**
     * Static, so it counts starts across every instance of this activity in the process; loadAd
     * uses it to show an interstitial only on odd-numbered starts.
     */
    private static int mCount = 0;

    /**
     * Decoded original picture; its pixel size sets the size of the exported bitmap, and it stays
     * null if loading fails, so onStart retries on the next start.
     */
    private Bitmap picture;
    /**
     * Overlay items in stacking order: selecting an item moves it to the end, matching
     * bringToFront, so the export draws it last and the hit test finds it first.
     */
    private ArrayList<SingleFingerView> items;
    /**
     * Selected item or null; most handlers check for null, but editText does not, so it must only
     * run while an item is selected.
     */
    private SingleFingerView currentItem;

    private RotationGestureDetector mRotationDetector;
    private GestureDetector gestureDetector;
    /**
     * Set on ACTION_DOWN when the touch starts inside the selected item and cleared when a
     * rotation is detected; it is only reset by the next ACTION_DOWN, not on release.
     */
    private boolean resizing;
    /**
     * Latched during a move in which the rotation detector reports, and cleared when that gesture
     * ends so the release is not treated as a tap.
     */
    private boolean rotating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        // Passing this wires OnRotation as the callback for angle changes.
        mRotationDetector = new RotationGestureDetector(this);
        gestureDetector = new GestureDetector(this, new GestureListener());

        items = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir returns the app-private "imageDir" folder, creating it if needed; onDestroy
        // deletes temp.jpg from this same folder.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The temp file stays until the editor finishes, so a recreated editor loads the same
        // picture again; later starts of the same editor keep the bitmap already loaded.
        if (picture == null)
            loadImageFromStorage(directory.getAbsolutePath());
        // setOnClickListener replaces any earlier listener, so re-wiring on every start does not
        // stack handlers.
        addClickListenerToOptions();
        addClickListenerToStickers();

        // Runs on every start, so mCount counts starts, including returns from other screens.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, so the temp
        // file survives for the new instance to load.
        if (isFinishing()) {
            boolean success = new File(getDir("imageDir", Context.MODE_PRIVATE), "temp.jpg").delete();
            Log.d(TAG, "TemporaryPicture deletion status :" + success);
        }
    }

    public void onText(View v) {
        TextDialogFragment fragment = TextDialogFragment.newInstance();
        fragment.show(getSupportFragmentManager(), "dialog_text");
    }

    public void onCancel(View view) {
        onBackPressed();
    }

    public void onStickers(View v) {
        displayEditBar(true);
    }

    public void onShare(View v) {
        ShareDialogFragment fragment = ShareDialogFragment.newInstance();
        fragment.show(getSupportFragmentManager(), "dialog_share");
    }

    /**
     * A premium sticker only reveals the buy button; no item is added until a free sticker is
     * picked.
     */
    public void onStickerOption(StickerOption stickerOption) {
        if (stickerOption.isPremium()) {
            onPremiumOption();
        } else {
            // Deselects the previous item so only the new one shows its editing frame.
            if (currentItem != null) {
                currentItem.setEditing(false);
                currentItem.invalidate();
            }
            final SingleFingerView resizableView = new SingleFingerView(getBaseContext());

            Drawable stickersDrawable = stickerOption.getImageDrawable();

            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_view);

            // newDrawable gives the item its own Drawable instance built from the option's state,
            // and the item is centred on main_view's centre.
            resizableView.setDrawable(stickersDrawable.getConstantState().newDrawable(), mainLayout.getWidth()/2, mainLayout.getHeight()/2);
            items.add(resizableView);

            // Initial size comes from the drawable's minimum size; NO_GRAVITY leaves placement to
            // the item's own frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(stickersDrawable.getMinimumWidth(), stickersDrawable.getMinimumHeight(), Gravity.NO_GRAVITY);
            FrameLayout overlay = (FrameLayout)findViewById(R.id.overlay);
            // Lets items draw outside their layout bounds once they are dragged, scaled or
            // rotated.
            overlay.setClipChildren(false);
            overlay.addView(resizableView, params);
            currentItem = resizableView;
            currentItem.setEditing(true);
            currentItem.invalidate();
        }
    }

    /**
     * A new click listener is set on each call, replacing the previous one, so only one dialog
     * opens per tap.
     */
    public void onPremiumOption() {
        Button buyButton = (Button)findViewById(R.id.edit_buy_button);

        displayBuyButton();

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppBillingDialogFragment inAppFragment = new InAppBillingDialogFragment();
                inAppFragment.show(getSupportFragmentManager(), "dialog_inapp");
            }
        });
    }

    /**
     * Also called from onTouchEvent with a null view when a tap hits no item; the view is not
     * used.
     */
    public void onOk(View v) {

        hideBuyButton();

        if (currentItem != null) {
            currentItem.setEditing(false);
            currentItem.invalidate();
            currentItem = null;
        }

        final LinearLayout editBar = (LinearLayout) findViewById(R.id.edit_bar);
        // Slides the edit bar down by its own height, and only when that ends hides it and brings
        // the option bar back, so the two bars never overlap.
        editBar.animate().translationY(editBar.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                RelativeLayout optionBar = (RelativeLayout) findViewById(R.id.add_option_bar);

                editBar.setVisibility(View.INVISIBLE);

                // A view's animator keeps its listener for later animations, so clearing it here
                // stops this end callback from firing on the next option bar animation.
                optionBar.animate().translationY(0).setListener(null);
            }
        });
    }

    /**
     * Removes the selected item from both the overlay and the list so it is neither shown nor
     * exported, then closes the edit bar as onOk does.
     */
    public void onDelete(View v) {
        FrameLayout overlay = (FrameLayout) findViewById(R.id.overlay);
        overlay.removeView(currentItem);
        items.remove(currentItem);

        currentItem = null;

        onOk(v);
    }

    /**
     * Toggles the edit bar on its "up"/"down" tag, which displayEditBar sets to "up", so the bar
     * must have been shown first.
     */
    public void onHide(View v) {
        LinearLayout editBar = (LinearLayout) findViewById(R.id.edit_bar);

        RelativeLayout editControlBar = (RelativeLayout) findViewById(R.id.edit_control_bar);

        ImageButton hideButton = (ImageButton)findViewById(R.id.button_hide);

        if (editBar.getTag().equals("down")) {
            editBar.animate().translationY(0);
            editBar.setTag("up");
            hideButton.setImageResource(R.drawable.ic_down);
        } else {
            // Leaves only the control bar visible: with a 300 px edit bar and an 80 px control bar
            // it moves down 220 px, keeping 80 px on screen.
            editBar.animate().translationY(editBar.getHeight()-editControlBar.getHeight());
            editBar.setTag("down");
            hideButton.setImageResource(R.drawable.ic_up);
        }
    }

    /**
     * Re-renders the selected item's text bitmap in the new colour, keeping its text and font.
     */
    public void onColorOption(View v) {
        if (currentItem != null) {
            ColorOption colorOption = (ColorOption) v;
            Bitmap bmp = TextTool.bitmapForText(currentItem.getCurrentText(), colorOption, currentItem.getCurrentFont(), this);
            currentItem.setImage(bmp, currentItem.getCurrentText(), colorOption, currentItem.getCurrentFont());
        }
    }

    /**
     * Premium fonts only show the buy button; any other font hides it and re-renders the selected
     * text with the new font and the current colour.
     */
    public void onFontOption(View v) {
        if (currentItem != null) {
            FontOption fontOption = (FontOption) v;
            if (fontOption.isPremium()) {
                onPremiumOption();
            } else {
                hideBuyButton();
                Bitmap bmp = TextTool.bitmapForText(currentItem.getCurrentText(), currentItem.getCurrentColor(), fontOption, this);
                currentItem.setImage(bmp, currentItem.getCurrentText(), currentItem.getCurrentColor(), fontOption);
            }
        } else {
            hideBuyButton();
        }
    }

    /**
     * On an IOException the stack trace is printed and picture stays null; FIT_XY stretches the
     * bitmap to the whole view, which createFinalPicture relies on when scaling by width.
     */
    private void loadImageFromStorage(String path) {
        try {
            File f=new File(path, "temp.jpg");
            FileInputStream stream = new FileInputStream(f);
            picture = BitmapFactory.decodeStream(stream);
            stream.close();
            ImageView img = (ImageView) findViewById(R.id.picture_image_view);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageBitmap(picture);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text adds nothing and leaves the current selection alone.
     */
    public void addText(String text, ColorOption color, FontOption font) {
        if (text != null && text.length() > 0) {
            if (currentItem != null) {
                currentItem.setEditing(false);
                currentItem.invalidate();
            }
            Bitmap bmp = TextTool.bitmapForText(text, color, font, this);
            int    width = TextTool.widthForText(text, font, this);
            // Height follows the rendered bitmap's aspect ratio: a 400x100 bitmap gives 0.25, so a
            // measured width of 300 becomes a 300x75 item.
            float  textRatio = ((float)bmp.getHeight())/((float)bmp.getWidth());

            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_view);
            final SingleFingerView resizableView = new SingleFingerView(getBaseContext());


            resizableView.setImage(bmp, text, color, font, width, (int)(width*textRatio), mainLayout.getWidth()/2, mainLayout.getHeight()/2);
            items.add(resizableView);

            FrameLayout.LayoutParams   params = new FrameLayout.LayoutParams(width, (int)(width*textRatio), Gravity.NO_GRAVITY);
            FrameLayout overlay = (FrameLayout)findViewById(R.id.overlay);
            overlay.setClipChildren(false);
            overlay.addView(resizableView, params);
            // Shows the text options (false), then selects the new item in editing mode.
            displayEditBar(false);
            currentItem = resizableView;
            currentItem.setEditing(true);
            currentItem.invalidate();
        }
    }

    /**
     * Replaces the selected item's image and its text, colour and font; currentItem must not be
     * null here.
     */
    public void editText(String text, ColorOption color, FontOption font) {
        Bitmap bmp = TextTool.bitmapForText(text, color, font, this);
        currentItem.setImage(bmp, text, color, font);
    }

    /**
     * Puts the edit bar below its resting place, shows the sticker or text sub-bar, slides the
     * option bar away, and only after that slides the edit bar up.
     */
    private void displayEditBar(boolean stickerMode) {
        final LinearLayout editBar = (LinearLayout) findViewById(R.id.edit_bar);
        editBar.setTranslationY(editBar.getHeight());

        final RelativeLayout optionBar = (RelativeLayout) findViewById(R.id.add_option_bar);
        LinearLayout stickerBar = (LinearLayout)findViewById(R.id.edit_stickers_bar);
        LinearLayout textBar = (LinearLayout)findViewById(R.id.edit_options_bar);
        if (stickerMode) {
            stickerBar.setVisibility(View.VISIBLE);
            textBar.setVisibility(View.INVISIBLE);
        } else {
            stickerBar.setVisibility(View.INVISIBLE);
            textBar.setVisibility(View.VISIBLE);
        }

        optionBar.animate().translationY(optionBar.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                editBar.setVisibility(View.VISIBLE);
                // Clears the listener so later edit bar animations, such as those in onHide, do
                // not rerun this end callback.
                editBar.animate().translationY(0).setListener(null);
                // Marks the bar as fully up so that onHide's next call lowers it.
                editBar.setTag("up");
            }

        });
    }

    /**
     * A double tap on a selected text item reopens the text dialog filled with its text, colour
     * and font; the dialog's result is expected to come back through editText.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (currentItem != null && currentItem.getCurrentText() != null)
            {
                currentItem.setEditing(true);
                currentItem.invalidate();
                currentItem.bringToFront();
                // Moving the item to the end of the list keeps the export order in step with
                // bringToFront.
                items.remove(currentItem);
                items.add(currentItem);

                TextDialogFragment fragment = TextDialogFragment.newInstance();
                fragment.setValidatedText(currentItem.getCurrentText());
                fragment.setSelectedColorOption(currentItem.getCurrentColor());
                fragment.setSelectedFontOption(currentItem.getCurrentFont());
                fragment.show(getSupportFragmentManager(), "dialog_text");
                return true;
            }
            // Returning false for stickers or no selection lets onTouchEvent handle the event as a
            // normal touch.
            return false;
        }
    }

    /**
     * Wires click handling into every colour and font option inside the two selector views.
     */
    private void addClickListenerToOptions() {
        ColorOptionSelector colorSelector = (ColorOptionSelector) findViewById(R.id.color_option_view);
        recursiveLoopChildren(colorSelector);

        FontOptionSelector fontSelector = (FontOptionSelector) findViewById(R.id.font_option_view);
        recursiveLoopChildren(fontSelector);
    }

    private void addClickListenerToStickers() {
        StickerOptionSelector stickerSelection = (StickerOptionSelector)findViewById(R.id.sticker_option_view);
        recursiveLoopChildren(stickerSelection);
    }

    /**
     * Walks children from last to first; option views get a click listener and every other child
     * is cast to ViewGroup and searched, so selector trees may hold only option views and
     * ViewGroups.
     */
    public void recursiveLoopChildren(ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ColorOption) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onColorOption(v);
                    }
                });
            } else if (child instanceof FontOption) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFontOption(v);
                    }
                });
            } else if (child instanceof StickerOption) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStickerOption((StickerOption) v);
                    }
                });
            } else {
                recursiveLoopChildren((ViewGroup) child);
            }
        }
    }

    /**
     * Output keeps the original's pixel size; ratio maps view coordinates to picture pixels, e.g.
     * a 1080 px wide picture in a 540 px wide view gives 2.0, so each item's matrix is scaled by
     * 2.
     */
    public Bitmap createFinalPicture() {
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // The base picture is copied 1:1 at the origin, so no paint or filtering is needed for it.
        c.drawBitmap(picture, 0, 0, null);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_view);
        float ratio = ((float)picture.getWidth())/mainLayout.getWidth();

        // Draws in list order, so items selected later end up on top, as on screen.
        for (int i = 0; i < items.size(); ++i) {
            SingleFingerView item = items.get(i);
            RectF rect = item.getResultRect();
            // Skips items lying wholly outside main_view: an item counts only if its right edge is
            // past 0, its bottom is past 0 and its left and top are inside the view's width and
            // height.
            if (rect.left+rect.width() > 0 && rect.top+rect.height() > 0 &&
                rect.left < mainLayout.getWidth() && rect.top < mainLayout.getHeight()) {
                Bitmap itemBitmap = item.getBitmap();
                c.drawBitmap(itemBitmap, item.getFinalMatrix(ratio), paint);
            }

        }
        return bitmap;

    }
    /**
     * Names the file after the current time in milliseconds and writes JPEG at quality 90; returns
     * the absolute path, or null after showing a dialog with the stack trace if anything throws.
     */
    private String saveToPictures(Bitmap bitmapImage) {

        String absolutePath = null;

        try {
            Time time = new Time();
            time.setToNow();
            String name = Long.toString(time.toMillis(true));

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageFile = new File(path, name+".jpg");
            FileOutputStream fileOutPutStream = new FileOutputStream(imageFile);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutPutStream);
            fileOutPutStream.flush();
            fileOutPutStream.close();
            absolutePath  = imageFile.getAbsolutePath();
        } catch (Exception exception) {
            Log.e("aie", exception.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Log.getStackTraceString(exception))
                    .setCancelable(false)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        return absolutePath;
    }

    /**
     * Fades the buy button out over 100 ms and then makes it INVISIBLE so it no longer takes taps.
     */
    public void hideBuyButton() {
        final Button buyButton = (Button)findViewById(R.id.edit_buy_button);
        buyButton.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                buyButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void displayBuyButton() {
        Button buyButton = (Button)findViewById(R.id.edit_buy_button);
        // Starts the fade-in only when the button is hidden or fully transparent, so repeated
        // premium taps do not restart it; setListener(null) drops hideBuyButton's listener, which
        // would otherwise hide the button again.
        if (buyButton.getVisibility() == View.INVISIBLE || buyButton.getAlpha() == 0) {
            buyButton.setAlpha(0);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.animate().alpha(1).setDuration(100).setListener(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        LinearLayout editBar = (LinearLayout)findViewById(R.id.edit_bar);
        RelativeLayout optionBar = (RelativeLayout)findViewById(R.id.add_option_bar);

        // Touches below the top of either bar go straight to normal dispatch.
        if (ev.getRawY() > editBar.getTop() || ev.getRawY() > optionBar.getTop())
        {
            return super.dispatchTouchEvent( ev );
        }
        if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
        { // Down event
            for (int i = items.size() - 1; i >= 0; --i) {
                SingleFingerView view = items.get(i);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Receives touches that no child view consumed; both gesture detectors see every event before
     * the action is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //Get the action that was done on this touch event
        int xTouch;
        int yTouch;
        int eventaction = event.getAction();
        boolean rotation = mRotationDetector.onTouchEvent(event);
        boolean doubleTap = gestureDetector.onTouchEvent(event);
        // A consumed double tap has already opened the text dialog, so the event is not also
        // treated as a drag or a tap.
        if (doubleTap) {
            return super.onTouchEvent(event);
        }

        // check for rotation
        if (rotation) {
            // Stops a two-finger rotation from also dragging the selected item.
            resizing = false;
        }

        int viewLoc[] = new int[2];
        // Converts event coordinates to overlay coordinates: with the overlay at y 200 in the
        // window, a touch at y 500 becomes 300.
        findViewById(R.id.overlay).getLocationInWindow(viewLoc);
        xTouch = (int) event.getX() - viewLoc[0];
        yTouch = (int) event.getY() - viewLoc[1];

        boolean foundItem = false;
        switch (eventaction) {

            // finger touch the screen
            case MotionEvent.ACTION_DOWN:
                // A drag starts only if the touch begins inside the selected item; touches
                // elsewhere wait for ACTION_UP to decide the selection.
                resizing = false;

                if (currentItem != null && currentItem.pointIsInside(new Point(xTouch, yTouch)))
                {
                    resizing = true;
                }
                if (currentItem != null && resizing) {
                    currentItem.setEditing(true);
                    // previousPoint and touchStart give updateFrame the origin for its movement
                    // deltas, and updateResizingFlags is called on the item at each drag start.
                    currentItem.previousPoint = new Point(xTouch,yTouch);
                    currentItem.touchStart = new Point(xTouch,yTouch);
                    currentItem.updateResizingFlags();
                    currentItem.invalidate();
                }


                break;


            //finger moves on the screen
            case MotionEvent.ACTION_MOVE:
                // Drags only while no rotation is reported for this event; a rotation instead
                // latches rotating for the end of the gesture.
                if (currentItem != null && resizing && !rotation) {
                    currentItem.updateFrame(new Point(xTouch, yTouch));
                    currentItem.previousPoint = new Point(xTouch, yTouch);
                } else if (rotation) {
                    rotating = true;
                }

                break;


            //finger leaves the screen
            case MotionEvent.ACTION_UP:
                // A release with no drag or rotation is a tap: deselect, hit-test from the topmost
                // item down, and select the first item under the finger.
                if (!resizing && !rotating) {
                    if (currentItem != null) {
                        currentItem.setEditing(false);
                        currentItem.invalidate();
                        currentItem = null;
                    }




                    for (int i = items.size() - 1; i >= 0; --i) {
                        SingleFingerView view = items.get(i);
                        if (view.pointIsInside(new Point(xTouch, yTouch))) {
                            currentItem = view;
                            foundItem = true;
                            break;
                        }
                    }
                    // Text items have non-null text and get the text bar; stickers get the sticker
                    // bar, and a tap on empty space closes the edit bar through onOk.
                    if (foundItem) {
                        if (currentItem.getCurrentText() != null) {
                            displayEditBar(false);
                        } else {
                            displayEditBar(true);
                        }
                    } else {
                        onOk(null);
                    }

                    // Brings the tapped item to the front and to the end of the list so both the
                    // screen and the export draw it on top.
                    if (currentItem != null) {
                        currentItem.setEditing(true);
                        currentItem.invalidate();
                        currentItem.bringToFront();
                        items.remove(currentItem);
                        items.add(currentItem);
                    }





                }
                // falls through to reset the rotation state

            // gesture cancelled
            case MotionEvent.ACTION_CANCEL:
                // Stores the item's final rotation as startAngle so that the next rotation
                // continues from there instead of jumping back.
                if (rotating) {

                    if (currentItem != null) {
                        currentItem.startAngle = currentItem.getRotation();
                    }
                    rotating = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        float angle = rotationDetector.getAngle();
        if (currentItem != null) {
            // Rotation is startAngle minus the detector's angle: a startAngle of 30 and a gesture
            // angle of 10 give 20 degrees.
            currentItem.setRotation(currentItem.startAngle - angle);
        }
    }


    /**
     * Flattens and saves the picture, frees the bitmap as only the file is needed, then sends the
     * file to one app chosen by package name.
     */
    public void onFacebook(View v) {

        Bitmap finalBitmap = createFinalPicture();
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();
        // A failed save has already shown its error, so nothing is shared.
        if (url == null) {
            return;
        }

        try {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            // The absolute path is turned into a file URI for the receiving app.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + url));
            sharingIntent.setPackage("com.facebook.katana");
            // startActivity throws when no app with that package can take the intent, which the
            // catch reports with a toast.
            startActivity(sharingIntent);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_facebook, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onFacebook, aimed at a different package, with its own toast when that app is
     * not installed.
     */
    public void onTwitter(View v) {

        Bitmap finalBitmap = createFinalPicture();
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();
        if (url == null) {
            return;
        }

        try {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + url));
            sharingIntent.setPackage("com.twitter.android");
            startActivity(sharingIntent);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onFacebook, aimed at another package, with its own toast when that app is not
     * installed.
     */
    public void onInstagram(View v) {

        Bitmap finalBitmap = createFinalPicture();
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();
        if (url == null) {
            return;
        }

        try {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setPackage("com.instagram.android");
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + url));
            startActivity(sharingIntent);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_instagram, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same export flow, but hands the file to an email app instead of a named package, and logs
     * the exported size first.
     */
    public void onEmail(View v) {

        Bitmap finalBitmap = createFinalPicture();
        Log.d(TAG, "final size" + finalBitmap.getHeight() + " " + finalBitmap.getWidth());
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();
        if (url == null) {
            return;
        }

        try {
            // SEND carries the picture as an attachment; the message/rfc822 type restricts the
            // choice to email apps.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("message/rfc822");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + url));
            startActivity(sharingIntent);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the user pick any app that accepts an image; there is no catch here, so the chooser
     * itself handles having no matching app.
     */
    public void onOtherApp(View v) {

        Bitmap finalBitmap = createFinalPicture();
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();
        if (url == null) {
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + url));
        startActivity(Intent.createChooser(sharingIntent, "Share picture using"));
    }

    /**
     * Saves the flattened picture and asks the media scanner to index it so it shows up in gallery
     * apps.
     */
    public void onSave(View v) {

        Bitmap finalBitmap = createFinalPicture();
        String url = saveToPictures(finalBitmap);
        finalBitmap.recycle();

        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // When the save failed, url is null, new File(null) throws, and the catch shows the
            // failure toast.
            File f = new File(url);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), R.string.picture_saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_save, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only non-pro users see ads: the interstitial is created on odd counts (1st, 3rd, 5th start),
     * and even counts do nothing.
     */
    private void loadAd() {
        if (Config.isPro == false) {
            mCount++;
            if (mCount % 2 == 0) {
            } else {
                MyAdView.createAdInterstitial(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
        }
    }
}
