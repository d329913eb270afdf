/*
 * Checks the photo editor end to end, starting each test from a fresh shot opened through
 * shootAndEdit. Text items come from the text dialog and stickers from the stickers bar; each is
 * added to the overlay as a SingleFingerView and selected at once. Taps, drags and two-finger
 * turns go through the activity's dispatchTouchEvent in window coordinates, as a finger's would.
 * The edit bar's restyle, delete, hide and ok buttons are checked against the selected item.
 */
package com.pellevan.selfback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pellevan.selfback.resizing.SingleFingerView;
import com.pellevan.selfback.tools.TextTool;
import com.pellevan.selfback.views.ColorOption;
import com.pellevan.selfback.views.FontOption;
import com.pellevan.selfback.views.StickerOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppDriver {

    private EditPictureActivity editor;

    @Before
    public void openTheEditor() {
        editor = shootAndEdit();
    }

    private FrameLayout overlay() {
        return (FrameLayout) find(editor, R.id.overlay);
    }

    /**
     * The dialog is found by its tag; null once it has been dismissed.
     */
    private TextDialogFragment textDialog() {
        return (TextDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog_text");
    }

    /** Every view of a class under the root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view that matches is not searched further, so matches nested inside matches are
        // skipped.
        if (type.isInstance(root))
            found.add(type.cast(root));
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * Down and up at one point with no time between them.
     */
    private void tap(float x, float y) {
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    private SingleFingerView addText(String text, int colour, int font) {
        click(editor, R.id.text_button);
        View dialog = textDialog().getView();
        // A negative index keeps the dialog's default colour or font.
        if (colour >= 0)
            all(dialog, ColorOption.class).get(colour).performClick();
        if (font >= 0)
            all(dialog, FontOption.class).get(font).performClick();
        ((EditText) dialog.findViewById(R.id.add_edit_text)).setText(text);
        dialog.findViewById(R.id.validate_button).performClick();
        idle();
        // Returns the overlay's newest child, which is the new item only when one was added; null
        // on an empty overlay.
        return overlay().getChildCount() == 0 ? null : (SingleFingerView) overlay().getChildAt(overlay().getChildCount() - 1);
    }

    @Test
    public void textFromTheDialogBecomesASelectedItem() {
        // Colour 0 is the red swatch and font 1 the second entry of FontOption.fontsName.
        SingleFingerView item = addText("Hello", 0, 1);
        assertEquals("Hello", item.getCurrentText());
        assertNull(textDialog());
        assertEquals(editor.getResources().getColor(R.color.redColor), item.getCurrentColor().color);
        assertEquals(FontOption.fontsName[1], item.getCurrentFont().getFontName());
        // The item is laid out as wide as TextTool measures the text in that font.
        assertEquals(TextTool.widthForText("Hello", item.getCurrentFont(), editor), item.getLayoutParams().width);
        assertTrue(item.isEditing());
        assertEquals(View.VISIBLE, find(editor, R.id.edit_bar).getVisibility());
        assertEquals(View.VISIBLE, find(editor, R.id.edit_options_bar).getVisibility());
    }

    @Test
    public void aColourPickedBeforeTheAppWentToTheBackgroundStillAddsTheText() {
        click(editor, R.id.text_button);
        all(textDialog().getView(), ColorOption.class).get(3).performClick();
        // Takes the activity through the background and back while the dialog is open; the picked
        // colour must survive.
        editing.pause().stop().restart().start().resume();
        idle();
        View dialog = textDialog().getView();
        ((EditText) dialog.findViewById(R.id.add_edit_text)).setText("Hello");
        dialog.findViewById(R.id.validate_button).performClick();
        idle();
        assertEquals(1, overlay().getChildCount());
        assertEquals(editor.getResources().getColor(R.color.brownColor), ((SingleFingerView) overlay().getChildAt(0)).getCurrentColor().color);
    }

    @Test
    public void eachColourSwatchShowsItsOwnColour() {
        click(editor, R.id.text_button);
        // Each swatch's rounded background is painted in the colour the swatch holds.
        for (ColorOption swatch : all(textDialog().getView(), ColorOption.class))
            assertEquals(swatch.color, ((GradientDrawable) swatch.findViewById(R.id.color_linear).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void emptyTextOrBackWithoutTextAddsNothing() {
        assertNull(addText("", -1, -1));
        click(editor, R.id.text_button);
        // Closing the dialog with its back button, without text, must add no item either.
        textDialog().getView().findViewById(R.id.back_button).performClick();
        idle();
        assertNull(textDialog());
        assertEquals(0, overlay().getChildCount());
    }

    @Test
    public void aDoubleTapReopensTheDialogToEditTheText() {
        SingleFingerView item = addText("Hello", 2, -1);
        ColorOption colour = item.getCurrentColor();
        // (160, 235) lands on the new item; two taps 100 ms apart form a double tap that reopens
        // the dialog filled with the item's text and colour.
        tap(160, 235);
        idleFor(100);
        tap(160, 235);
        idle();
        EditText text = (EditText) textDialog().getView().findViewById(R.id.add_edit_text);
        assertEquals("Hello", text.getText().toString());
        assertEquals(colour.color, text.getCurrentTextColor());
        text.setText("Bye");
        textDialog().getView().findViewById(R.id.validate_button).performClick();
        idle();
        // Validating edits the same item in place instead of adding one.
        assertEquals(1, overlay().getChildCount());
        assertEquals("Bye", item.getCurrentText());
        assertEquals(colour.color, item.getCurrentColor().color);
    }

    @Test
    public void theEditBarRestylesTheSelectedText() {
        SingleFingerView item = addText("Hello", -1, -1);
        View bar = find(editor, R.id.edit_options_bar);
        ColorOption blue = all(bar, ColorOption.class).get(7);
        blue.performClick();
        assertSame(blue, item.getCurrentColor());
        FontOption font = all(bar, FontOption.class).get(16);
        font.performClick();
        // Changing the font keeps the colour and redraws the bitmap at the width TextTool gives
        // the text in the new font.
        assertSame(font, item.getCurrentFont());
        assertSame(blue, item.getCurrentColor());
        assertEquals(TextTool.widthForText("Hello", font, editor), item.getBitmap().getWidth());
        assertEquals("Hello", item.getCurrentText());
    }

    private SingleFingerView addSticker(int index) {
        click(editor, R.id.stickers_button);
        // Opens the stickers bar and picks a sticker by its position in it.
        all(find(editor, R.id.edit_stickers_bar), StickerOption.class).get(index).performClick();
        idle();
        return (SingleFingerView) overlay().getChildAt(overlay().getChildCount() - 1);
    }

    @Test
    public void aStickerFromTheBarIsAddedInTheCentre() {
        SingleFingerView sticker = addSticker(0);
        assertEquals(View.VISIBLE, find(editor, R.id.edit_stickers_bar).getVisibility());
        assertNull(sticker.getCurrentText());
        assertTrue(sticker.isEditing());
        assertEquals(new Point(overlay().getWidth() / 2, overlay().getHeight() / 2), sticker.getCenter());
        assertEquals(80, sticker.getResultRect().width(), 0);
    }

    @Test
    public void tapsSelectTheTopItemAndDragsMoveResizeAndTurnIt() {
        SingleFingerView below = addSticker(0), top = addSticker(1);
        // (20, 20) misses both stickers, so the tap deselects; the bar is checked only after idle,
        // once queued main-thread work has run.
        tap(20, 20);
        assertFalse(top.isEditing());
        idle();
        assertEquals(View.INVISIBLE, find(editor, R.id.edit_bar).getVisibility());
        // Both stickers cover the centre; only the top one is selected.
        tap(160, 235);
        assertTrue(top.isEditing());
        assertFalse(below.isEditing());

        // A one-finger drag from the centre moves it by (30, 20).
        drag(160, 235, 190, 255);
        assertEquals(new Point(190, 255), top.getCenter());

        RectF frame = new RectF(top.getResultRect());
        // Dragging the frame's top-left corner 10 px inward shrinks width and height by 20 each
        // and leaves the centre where it was.
        drag(frame.left, frame.top, frame.left + 10, frame.top + 3);
        assertEquals(frame.width() - 20, top.getResultRect().width(), 0.01);
        assertEquals(frame.height() - 20, top.getResultRect().height(), 0.01);
        assertEquals(new Point(190, 255), top.getCenter());
        // A drag that starts 10 px inside the corner does not resize.
        drag(frame.left + 10, frame.top + 10, frame.left + 40, frame.top + 40);
        assertEquals(frame.width() - 20, top.getResultRect().width(), 0.01);

        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 190, 255));
        // Fingers 100 px apart on a level line; the second then moves to about (276.6, 305), so
        // the line runs 30 degrees below level, a clockwise turn on screen; after both lift, the
        // rotation and startAngle are 30.
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 255, 290, 255));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 255, 190 + 100 * (float) Math.cos(Math.PI / 6), 255 + 50));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 255, 190 + 100 * (float) Math.cos(Math.PI / 6), 255 + 50));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 190, 255));
        assertEquals(30, top.getRotation(), 0.01);
        assertEquals(30, top.startAngle, 0.01);
        assertTrue(top.isEditing());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        editor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    @Test
    public void deleteOkAndHideWorkOnTheEditBar() {
        SingleFingerView first = addSticker(0);
        addSticker(1);
        // Delete removes the selected sticker, the one added last, and hides the edit bar.
        click(editor, R.id.delete_button);
        assertEquals(1, overlay().getChildCount());
        assertSame(first, overlay().getChildAt(0));
        assertEquals(View.INVISIBLE, find(editor, R.id.edit_bar).getVisibility());

        tap(160, 235);
        idle();
        assertTrue(first.isEditing());
        View bar = find(editor, R.id.edit_bar);
        click(editor, R.id.button_hide);
        // Hide slides the bar down by its height minus edit_control_bar's, so only the control
        // strip stays on screen; a second press brings it back to 0.
        assertEquals(bar.getHeight() - find(editor, R.id.edit_control_bar).getHeight(), bar.getTranslationY(), 0);
        click(editor, R.id.button_hide);
        assertEquals(0, bar.getTranslationY(), 0);
        // OK deselects the item and hides the bar but keeps the item.
        click(editor, R.id.ok_button);
        assertFalse(first.isEditing());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(1, overlay().getChildCount());
    }
}
