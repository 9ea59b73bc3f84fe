/*
 * Shows the password update fragment as the whole screen, placed straight into the window's
 * content view with no layout of its own.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.menu.UpdatePasswordFragment;

/**
 * Hosts the parental password update.
 */
public class ParentalControlActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, UpdatePasswordFragment.Companion.newInstance())
                    .commit();
        }
    }
}
