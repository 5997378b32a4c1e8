/*
 * SAX handler that builds ItemInfo objects as the parser walks the feed. startElement opens an
 * item or reads an enclosure's url, characters collects element text, and endElement hands that
 * text to the open item or to the channel. parse drives the whole pass, then copies the channel
 * title into every item as its album.
 */
package com.velreNo.MaherZain2016;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Listens to the parse of an RSS feed. The channel and each of its items are collected in an
 * ItemInfo: an item's title, itunes:author (artist) and enclosure url (source); the channel's
 * title, which is the album of every item, and its items.
 */
class ListenerBase extends DefaultHandler {
	/**
	 * Root collector; its items list gathers each finished item in feed order.
	 */
	final ItemInfo channel = new ItemInfo(this, (byte) 0);
	private ItemInfo item;
	/**
	 * Text of the element being read. It is cleared at every start and end tag, so the text of
	 * nested elements does not pile up.
	 */
	private final StringBuilder text = new StringBuilder();

	/** Parses the feed and returns its items (ItemInfo), each with the channel title as album. */
	static List<ItemInfo> parse(InputStream in) throws IOException {
		ListenerBase listener = new ListenerBase();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, listener);
		} catch (SAXException e) {
			throw new IOException("Bad feed", e);
		} catch (ParserConfigurationException e) {
			throw new IOException("No XML parser", e);
		}
		// Done after the parse, so every item gets the channel title even when that title comes
		// after some items in the feed.
		for (Object parsed : listener.channel.items)
			((ItemInfo) parsed).album = listener.channel.title;
		return listener.channel.items;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equals(qName)) {
			item = new ItemInfo(this, (byte) 0);
		} else if ("enclosure".equals(qName) && item != null && attributes.getValue("url") != null) {
			item.source = attributes.getValue("url");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// An item is added when it closes, even when it has no title or enclosure.
		if ("item".equals(qName)) {
			channel.items.add(item);
			item = null;
		} else if ("title".equals(qName)) {
			// A title inside an item belongs to that item. Outside items, the title is taken only
			// while channel.title is still empty, so a later title outside items does not replace
			// the first.
			if (item != null)
				item.title = value;
			else if ("".equals(channel.title))
				channel.title = value;
		} else if ("itunes:author".equals(qName) && item != null) {
			item.artist = value;
		}
		text.setLength(0);
	}
}
