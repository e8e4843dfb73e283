/*
 * Displays the activity_google_map_view layout as its content; onCreate does nothing beyond
 * inflating that layout.
 */
package com.meltatec.crm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltatec.crm.R;

public class GoogleMapActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_view);
    }
}
