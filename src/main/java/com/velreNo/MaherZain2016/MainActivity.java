/*
 * Builds the list from the strings in TITLES. On a tap, it passes the screen name at the same
 * position and the shown title to ActivityLauncher.launchByName.
 */
package com.velreNo.MaherZain2016;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the playlist screens and opens the tapped one.
 */
public final class MainActivity extends ListActivity {
	/**
	 * SCREENS and TITLES are matched by index, so they must have the same length and order; the
	 * tapped position indexes SCREENS directly.
	 */
	private static final String[] SCREENS = { "Audio95560", "Audio95561", "Audio95562", "Audio95563", "Audio95640" };
	private static final int[] TITLES = { R.string.title_audio95560, R.string.title_audio95561,
			R.string.title_audio95562, R.string.title_audio95563, R.string.title_audio95640 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		ActivityLauncher.launchByName(this, SCREENS[position], (String) list.getItemAtPosition(position));
	}
}
