/*
 * Launch activity that adds nothing of its own; all behaviour comes from MainActivity.
 */
package com.pellevan.selfback;

import android.os.Bundle;

public class StartActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
