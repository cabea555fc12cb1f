/*
 * Bare activity that only runs the base onCreate, with no layout or views of its own.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
