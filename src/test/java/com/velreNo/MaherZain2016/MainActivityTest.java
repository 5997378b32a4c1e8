/*
 * Checks that MainActivity lists the five screen titles in order, and that tapping a row starts
 * that screen's activity.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void theLauncherListsTheScreensAndATapStartsOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		int[] titles = { R.string.title_audio95560, R.string.title_audio95561, R.string.title_audio95562,
				R.string.title_audio95563, R.string.title_audio95640 };
		assertEquals(titles.length, adapter.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(activity.getString(titles[i]), adapter.getItem(i));
		}

		// Row 1 holds title_audio95561, so the activity started must be Audio95561.
		list.performItemClick(null, 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.velreNo.MaherZain2016.Audio95561", started.getComponent().getClassName());
	}
}
