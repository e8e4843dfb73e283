/*
 * Closes itself right after creation, without setting any content, so it shows nothing.
 */
package com.meltatec.crm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NoLayoutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
