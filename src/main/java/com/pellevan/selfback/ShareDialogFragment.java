/*
 * Shows a share menu over a blurred, purple-tinted background and hands each choice to the hosting
 * EditPictureActivity. A BlurDialogFragmentHelper is built in onCreate and then told about each
 * later lifecycle step (activity created, start, dismiss), so those steps rely on onCreate having
 * run first. Click listeners are bound in onStart, once the inflated view exists. Each share or
 * save item calls the matching activity method and then closes the dialog through onBack.
 */
package com.pellevan.selfback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ms.square.android.etsyblur.BlurDialogFragmentHelper;

public class ShareDialogFragment extends DialogFragment {

    /**
     * Null until onCreate runs; onActivityCreated, onStart and onDismiss all use it without a null
     * check.
     */
    private BlurDialogFragmentHelper mHelper;

    /**
     * Passes no arguments, so the dialog's content comes entirely from the layout.
     */
    public static ShareDialogFragment newInstance() {
        ShareDialogFragment fragment = new ShareDialogFragment();
        return fragment;
    }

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
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_dialog_share, container,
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
        // Listeners are bound here because getView() is only non-null after onCreateView.
        // setOnClickListener replaces any earlier listener, so a repeated onStart does not stack
        // them.
        mHelper.onStart();

        ImageButton backButton = (ImageButton) getView().findViewById(
                R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        LinearLayout facebookLinear = (LinearLayout) getView().findViewById(
                R.id.facebook_item);
        facebookLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebook(v);
            }
        });

        LinearLayout twitterLinear = (LinearLayout) getView().findViewById(
                R.id.twitter_item);
        twitterLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTwitter(v);
            }
        });

        LinearLayout instagramLinear = (LinearLayout) getView().findViewById(
                R.id.instagram_item);
        instagramLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInstagram(v);
            }
        });

        LinearLayout emailLinear = (LinearLayout) getView().findViewById(
                R.id.email_item);
        emailLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmail(v);
            }
        });

        LinearLayout otherAppLinear = (LinearLayout) getView().findViewById(
                R.id.open_other_app_item);
        otherAppLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherApp(v);
            }
        });

        LinearLayout saveLinear = (LinearLayout) getView().findViewById(
                R.id.save_item);
        saveLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave(v);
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

    /**
     * Every item handler below ends here, so the sheet closes only after the activity has handled
     * the choice.
     */
    public void onBack(View v) {
        dismiss();
    }

    public void onFacebook(View v) {
        // The cast requires the host to be an EditPictureActivity; any other host throws
        // ClassCastException. The activity call comes before dismiss, while the fragment is still
        // attached.
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onFacebook(v);
        onBack(v);
    }

    public void onTwitter(View v) {
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onTwitter(v);
        onBack(v);
    }

    public void onInstagram(View v) {
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onInstagram(v);
        onBack(v);
    }

    public void onEmail(View v) {
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onEmail(v);
        onBack(v);
    }

    public void onOtherApp(View v) {
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onOtherApp(v);
        onBack(v);
    }

    public void onSave(View v) {
        EditPictureActivity editActivity = (EditPictureActivity) this.getActivity();
        editActivity.onSave(v);
        onBack(v);
    }

}
