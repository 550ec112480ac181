/*
 * Shows a fixed list of ten languages. Tapping one saves and applies it through Commons, closes
 * this screen, shows a restart hint and relaunches the app's launch activity. The left area of the
 * title bar just closes the screen.
 */
package com.seltetra.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetra.mytube.activity.BaseActivity;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.ui.widget.Toast;

public class LanguageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<LanguageCountry> mLanguageList = null;

    private ListView mLanguageListView = null;

    private LanguageListAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_language);
        initViews();
        // initViews has to run first, because initLanguageData sets its adapter on the list view
        // that initViews looks up.
        initLanguageData();
    }

    private void initViews() {
        ((LinearLayout) findViewById(R.id.title_left_layout)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_lable)).setText(R.string.settings_language_title);

        mLanguageListView = findViewById(R.id.mLanguageList);
        mLanguageListView.setOnItemClickListener(this);
    }

    private void initLanguageData() {
        mLanguageList = new ArrayList<LanguageCountry>();

        // This order is both the on-screen order and the index that onItemClick reads. The pt
        // entry is the only one given an explicit country, BR.
        mLanguageList.add(new LanguageCountry(this, "en"));
        mLanguageList.add(new LanguageCountry(this, "ru"));
        mLanguageList.add(new LanguageCountry(this, "es"));
        mLanguageList.add(new LanguageCountry(this, "in"));
        mLanguageList.add(new LanguageCountry(this, "pt", "BR"));
        mLanguageList.add(new LanguageCountry(this, "ar"));
        mLanguageList.add(new LanguageCountry(this, "th"));
        mLanguageList.add(new LanguageCountry(this, "fa"));
        mLanguageList.add(new LanguageCountry(this, "fr"));
        mLanguageList.add(new LanguageCountry(this, "ms"));

        if(mLanguageList != null){
            mAdapter = new LanguageListAdapter(this, mLanguageList);
            mLanguageListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_layout:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mLanguageList != null){
            // position indexes mLanguageList directly, which holds because the adapter was built
            // from this same list.
            selectLanguage(mLanguageList.get(position));
        }
    }

    private void selectLanguage(LanguageCountry info){
        // The choice is saved before it is applied to this activity's resources, so it is stored
        // before the screen finishes and the app is relaunched.
        Commons.setLanguageSelected(info);
        Commons.setLanguage(info, this);
        finish();
        Toast.makeText(this, R.string.tip_restart, Toast.LENGTH_SHORT).show();
        restartApp();
    }

    public void restartApp() {
        Intent intent = getPackageManager().
                getLaunchIntentForPackage(getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance of the
        // launch activity in its task, bringing that instance back to the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
