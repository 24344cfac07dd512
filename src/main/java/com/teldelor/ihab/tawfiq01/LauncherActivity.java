package com.teldelor.ihab.tawfiq01;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the playlist screens; a pick opens one. It is the screens' parent
 * activity, so up/home on a screen comes back here.
 */
public class LauncherActivity extends SherlockListActivity {
    private String[] screens;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens = getResources().getStringArray(R.array.launcher_screens);
        titles = getResources().getStringArray(R.array.launcher_titles);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityLauncher.launch(this, screens[position], titles[position]);
    }
}
