/*
 * Collects a caption's text, colour and font in a blurred dialog and passes them to the hosting
 * EditPictureActivity. Setters called before showing pre-fill these values, and onCreate turns
 * them into edit mode. The dialog then reports through editText instead of addText. onStart binds
 * listeners, walks the colour and font selectors to wire each option, and restores any pre-filled
 * state into the views. Both validate and back end in onBack, which sends the current fields to
 * the activity and dismisses. A premium font instead opens a purchase prompt.
 */
package com.pellevan.selfback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ms.square.android.etsyblur.BlurDialogFragmentHelper;
import com.pellevan.selfback.views.ColorOption;
import com.pellevan.selfback.views.ColorOptionSelector;
import com.pellevan.selfback.views.FontOption;
import com.pellevan.selfback.views.FontOptionSelector;

import java.util.Timer;
import java.util.TimerTask;

public class TextDialogFragment extends DialogFragment {

    private BlurDialogFragmentHelper mHelper;
    /**
     * Text from the last validate or from setValidatedText. It stays null for a new caption until
     * validated, and onBack sends it as it is.
     */
    private String validatedText;
    /**
     * Currently highlighted colour view. A value given through the setter may belong to another
     * layout, so onStart re-matches it by colour value.
     */
    private ColorOption selectedColorOption;
    /**
     * Last non-premium font picked. Premium fonts never change it.
     */
    private FontOption selectedFontOption;
    /**
     * Set to true in onCreate if any setter supplied a value before the dialog was shown. It is
     * never set back to false.
     */
    private boolean editMode = false;

    public static TextDialogFragment newInstance() {
        TextDialogFragment fragment = new TextDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.setBgColorResId(R.color.transparent_purple);
        mHelper.onCreate();

        // Edit mode depends only on the setters having run before creation; nothing typed later
        // changes it.
        if (selectedColorOption != null || selectedFontOption != null || validatedText != null) {
            editMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_text, container,
                false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelper.onActivityCreated();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mHelper.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper.onStart();

        EditText addText = (EditText) getView().findViewById(R.id.add_edit_text);
        // The dim colour marks the field as empty. afterTextChanged switches it once there is
        // text.
        addText.setTextColor(getResources().getColor(R.color.transparent_white));
        // The watcher is added before the setText below, so restored text also runs it. That shows
        // the validate button and gives non-empty text its colour.
        addText.addTextChangedListener(textWatcher);

        ImageButton validateButton = (ImageButton) getView().findViewById(
                R.id.validate_button);
        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onValidate(v);
            }
        });

        ImageButton backButton = (ImageButton) getView().findViewById(
                R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Needs the inflated view; every non-option child inside the two selectors must be a
        // ViewGroup.
        addClickListenerToOptions();

        if (validatedText != null) {
            addText.setText(validatedText);
            // Puts the cursor after the restored text; for "Hello" the selection index is 5.
            addText.setSelection(addText.getText().length());
        }

        if (selectedColorOption != null) {
            // Finds the option view in this layout whose colour equals the stored one and selects
            // it, replacing the stored reference with that view.
            setColorSelected();
        }

        if (selectedFontOption != null) {
            // Applied after setText so the restored text shows in the saved font.
            addText.setTypeface(selectedFontOption.getTypeface());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the keyboard after 200 ms. By then the dialog may already be dismissed, so the
        // task checks the view and activity first. Every onResume schedules a new Timer, which
        // ends its thread once the task runs.
        final Timer t = new Timer();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                t.cancel();
                // run executes on the Timer's background thread, not the main thread.
                View view = getView();
                if (view == null || getActivity() == null) {
                    // The dialog was dismissed before the keyboard could be shown
                    return;
                }
                EditText addText = (EditText) view.findViewById(
                        R.id.add_edit_text);
                InputMethodManager lManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(addText, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        t.schedule(tt, 200l);
    }

    public void onValidate(View v) {
        EditText addText = (EditText) getView().findViewById(R.id.add_edit_text);

        InputMethodManager lManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the dialog closes, using the field's window token.
        lManager.hideSoftInputFromWindow(addText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        displayCustomizationOptions(true);

        // Captured after the options are shown, then passed on at once by onBack, which also
        // dismisses.
        validatedText = addText.getText().toString();

        onBack(null);
    }

    /**
     * Text watcher updating the validate button and the text color
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Any edit hides the colour and font options and shows the validate button again,
            // until the next validate.
            displayCustomizationOptions(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            final EditText addText = (EditText) getView().findViewById(
                    R.id.add_edit_text);
            ImageButton validateButton = (ImageButton) getView().findViewById(
                    R.id.validate_button);
            // When the text is empty, the validate button is hidden even though beforeTextChanged
            // has just shown it.
            if (addText.getText().length() == 0) {
                // We only display the validate button when there is some text
                validateButton.setVisibility(View.INVISIBLE);
                // We reinit to transparent white
                addText.setTextColor(getResources().getColor(
                        R.color.transparent_white));
            } else {
                validateButton.setVisibility(View.VISIBLE);
                if (selectedColorOption != null) {
                    // Typed text takes the chosen colour; with no choice it falls back to plain
                    // white.
                    addText.setTextColor(selectedColorOption.color);
                } else {
                    addText.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    };

    /**
     * true shows the colour and font rows and hides validate; false does the reverse. Both rows
     * toggle together.
     */
    public void displayCustomizationOptions(boolean display) {
        if (display) {
            // Show the color and font options
            View colorOptionsView = getView().findViewById(
                    R.id.color_option_view);
            colorOptionsView.setVisibility(View.VISIBLE);
            View fontOptionsView = getView().findViewById(R.id.font_option_view);
            fontOptionsView.setVisibility(View.VISIBLE);

            // Hide the validate button
            ImageButton validateButton = (ImageButton) getView().findViewById(
                    R.id.validate_button);
            validateButton.setVisibility(View.INVISIBLE);

        } else {
            // Hide the color and font options
            View colorOptionsView = getView().findViewById(
                    R.id.color_option_view);
            colorOptionsView.setVisibility(View.INVISIBLE);
            View fontOptionsView = getView().findViewById(R.id.font_option_view);
            fontOptionsView.setVisibility(View.INVISIBLE);

            // Show the validate button
            ImageButton validateButton = (ImageButton) getView().findViewById(
                    R.id.validate_button);
            validateButton.setVisibility(View.VISIBLE);
        }
    }

    public void onColorOption(View v) {

        if (selectedColorOption != null) {
            // Clears the highlight on the previous option so only one colour shows as selected.
            selectedColorOption.setSelected(false);
        }

        // Set the new selection
        selectedColorOption = (ColorOption) v;
        selectedColorOption.setSelected(true);

        int selectedColor = selectedColorOption.color;

        EditText addText = (EditText) getView().findViewById(R.id.add_edit_text);
        addText.setTextColor(selectedColor);
    }

    public void onFontOption(View v) {
        FontOption fontOption = (FontOption) v;
        // Premium fonts leave the current selection and typeface unchanged and only show the
        // purchase prompt.
        if (fontOption.isPremium()) {
            onPremiumFont();
        } else {
            selectedFontOption = fontOption;

            TextView textView = (TextView) v;
            EditText addText = (EditText) getView().findViewById(R.id.add_edit_text);
            // Uses the typeface of the clicked view, since FontOption is cast to TextView here.
            addText.setTypeface(textView.getTypeface());
        }
    }

    private void addClickListenerToOptions() {
        ColorOptionSelector colorSelector = (ColorOptionSelector) getView().findViewById(
                R.id.color_option_view);
        recursiveLoopChildren(colorSelector);

        FontOptionSelector fontSelector = (FontOptionSelector) getView().findViewById(
                R.id.font_option_view);
        recursiveLoopChildren(fontSelector);
    }

    public void recursiveLoopChildren(ViewGroup parent) {
        // Walks children from last to first. Options get click listeners, and any other child is
        // cast to ViewGroup and searched, so a plain non-option View there throws
        // ClassCastException.
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {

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
            } else {
                recursiveLoopChildren((ViewGroup) child);
            }
        }
    }

    public void setColorSelected() {
        LinearLayout colorSelectorLinear = (LinearLayout) getView().findViewById(R.id.color_option_linear);
        // Scans direct children from last to first; the first colour match stops the scan. Nested
        // groups are not searched for a match; they are only passed to recursiveLoopChildren.
        for (int i = colorSelectorLinear.getChildCount() - 1; i >= 0; --i) {

            final View child = colorSelectorLinear.getChildAt(i);

            if (child instanceof ColorOption) {

                ColorOption currentOption = (ColorOption) child;
                // Matches by colour int, not by reference. A stored option with colour 0xFFFF0000
                // selects whichever view in this layout has that same colour.
                if (currentOption.color == selectedColorOption.color) {

                    onColorOption(currentOption);

                    return;
                }

            } else {
                recursiveLoopChildren((ViewGroup) child);
            }
        }
    }

    public void onBack(View v) {
        // Back and validate both end here, so both report the current fields. A new caption closed
        // with back sends a null text.
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();

        // editMode chooses between updating an existing caption and adding a new one.
        if (editMode) {
            editActivity.editText(validatedText, selectedColorOption, selectedFontOption);
        } else {
            editActivity.addText(validatedText, selectedColorOption, selectedFontOption);
        }

        dismiss();
    }

    public void onPremiumFont() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.inapp_alert_title))
                .setMessage(getResources().getString(R.string.inapp_alert_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        InAppBillingDialogFragment inAppFragment = new InAppBillingDialogFragment();

                        // This dialog is dismissed without calling onBack, so nothing is reported
                        // to the activity before the billing dialog appears under the tag
                        // "dialog_inapp".
                        dismiss();
                        inAppFragment.show(getActivity().getSupportFragmentManager(), "dialog_inapp");

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Declining only closes the alert; the text dialog stays open with its font
                    // unchanged.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Call this before showing the dialog. Any non-null value set here puts the dialog in edit
     * mode at onCreate.
     */
    public void setValidatedText(String validatedText) {
        this.validatedText = validatedText;
    }

    public void setSelectedFontOption(FontOption selectedFontOption) {
        // Like the text setter, a non-null value here turns on edit mode if set before onCreate;
        // onStart applies its typeface.
        this.selectedFontOption = selectedFontOption;
    }

    public void setSelectedColorOption(ColorOption selectedColorOption) {
        // onStart matches this option to a view in the layout by colour value and then selects
        // that view.
        this.selectedColorOption = selectedColorOption;
    }
}
