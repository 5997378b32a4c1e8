/*
 * Mutable record of a listener plus title, artist, album and source strings and a list of items.
 * The strings start as empty strings and the list as an empty ArrayList, so none of them is null
 * after construction.
 */
package com.velreNo.MaherZain2016;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo {
	final ListenerBase listener;
	List items;
	String title;
	String artist;
	String album;
	String source;

	private ItemInfo(ListenerBase listener) {
		this.listener = listener;
		title = "";
		artist = "";
		album = "";
		source = "";
		items = new ArrayList();
	}

	ItemInfo(ListenerBase listener, byte ignored) {
		this(listener);
	}
}
