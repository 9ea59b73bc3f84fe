/*
 * Shows the dashboard with its menu fragment in the start drawer, and the drawer is already open
 * when the screen appears.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.menu.MainMenuFragment;

import brtec.netflix.playcine.R;

/**
 * The launcher screen: the menu fragment in the start drawer, open when the screen starts.
 */
public class DashboardActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The menu fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one it had, and replacing it would discard that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_container, MainMenuFragment.Companion.createInstance())
                    .commit();
        }
        // The drawer opens without animation on every create, recreation included, so the menu is
        // already showing.
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
