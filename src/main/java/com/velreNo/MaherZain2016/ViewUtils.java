/*
 * Looks up a child view by id, tolerating a missing root.
 */
package com.velreNo.MaherZain2016;

import android.view.View;

final class ViewUtils {
	/** The view with that id inside root, or null when root is null or holds none. */
	static View findView(View root, int id) {
		return root == null ? null : root.findViewById(id);
	}
}
