/*
 * Scrolls the given ScrollView to the vertical offset held in Audio95562.scrollY with no
 * horizontal offset; the value is read when the runnable runs, not when it is built.
 */
package com.velreNo.MaherZain2016;

import android.widget.ScrollView;

final class ScrollToRunnable
implements Runnable
{
	
	final Audio95562	audio;
	final ScrollView scrollView;
	
	ScrollToRunnable(final Audio95562 audio, final ScrollView scrollView)
	{
		super();
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.scrollY);
	}
}
