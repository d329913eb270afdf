/*
 * Shows a dialog over a blurred, purple-tinted copy of the screen and passes each lifecycle step
 * on to BlurDialogFragmentHelper. The helper must be created in onCreate, before the later hooks
 * use it. Once the view exists, onStart wires the back button to dismiss and the buy button to
 * onBuy, and makes the root view swallow touches. onBuy hands the pro app's market link to
 * whatever app handles ACTION_VIEW, then closes the dialog whether or not one was found.
 */
package com.pellevan.selfback;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ms.square.android.etsyblur.BlurDialogFragmentHelper;

/**
 * Shows the premium stickers and fonts. Its buy button opens the pro app's market page.
 */
public class InAppBillingDialogFragment extends DialogFragment {

    private BlurDialogFragmentHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.setBgColorResId(R.color.transparent_purple);
        mHelper.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_inapp, container, false);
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

        // Listeners are set here because getView() is only non-null after onCreateView; setting
        // them again on a later onStart replaces the old ones instead of adding more.
        getView().findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getView().findViewById(R.id.inapp_buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuy(v);
            }
        });

        // Dummy touch listener so the root view consumes all touches
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void onBuy(View v) {
        try {
            // The intent carries only the Uri from Config.marketLinkForPro; if no installed app
            // can view it, startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Config.marketLinkForPro(getActivity())));
        } catch (ActivityNotFoundException e) {
            // No app store on this device: the dialog still closes.
        }
        dismiss();
    }
}
