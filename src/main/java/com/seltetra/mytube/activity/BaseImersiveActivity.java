package com.seltetra.mytube.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.seltetra.language.Commons;
import com.tubicast.R;

/**
 * Base of the screens with the app's toolbar (layout_toolbar): the status bar takes the
 * toolbar's colour, and the toolbar becomes the action bar with an Up arrow that closes the
 * screen.
 */
public class BaseImersiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language chosen in LanguageActivity also holds after the app's process restarts.
        Commons.setLanguage(Commons.getLanguageSelected(), this);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cast_colorPrimary));
        }
    }

    /**
     * Makes the layout's toolbar the action bar, titled title, with an Up arrow. A
     * title_left_layout back button in the layout goes to this screen's click listener.
     */
    protected void initActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View back = findViewById(R.id.title_left_layout);
        if (back != null && this instanceof View.OnClickListener) {
            back.setOnClickListener((View.OnClickListener) this);
        }
    }

    /**
     * Like initActionBar, for a sub-screen whose title is shown in the toolbar's own title view
     * (tv_title_toolbar).
     */
    protected void setToolbarSub(String title) {
        initActionBar("");
        TextView titleView = findViewById(R.id.tv_title_toolbar);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
