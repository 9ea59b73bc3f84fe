package com.zenvizo.xtreamproiptv.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the dashboard menu; its screen is not part of this code.
 */
public class RecordingActivity extends AppCompatActivity {
}
