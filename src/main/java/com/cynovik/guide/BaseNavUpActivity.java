/*
 * Turns on the action bar's up arrow and routes its clicks to navUpInternal(), which each subclass
 * supplies; other menu items fall through to the default handling.
 */
package com.cynovik.guide;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

// An activity whose action bar up arrow calls navUpInternal().
public abstract class BaseNavUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity themed without an action bar has none, so the arrow is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navUpInternal();
            // True marks the click as handled, so no other handler sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void navUpInternal();
}
