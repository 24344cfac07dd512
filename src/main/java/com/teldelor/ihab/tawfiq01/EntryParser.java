/*
 * Turns an RSS feed into entries in one pull-parser pass: an item start tag opens an entry, the
 * tags inside it fill that entry, and its end tag adds it to the result.
 */
package com.teldelor.ihab.tawfiq01;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS (podcast) feed into one Entry per item. An entry's items are its enclosure URLs.
 */
final class EntryParser {

    List<Entry> parse(InputStream in) throws IOException {
        List<Entry> entries = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Entry entry = null;
            // Tags outside any item, such as the channel's own title, are skipped while entry is
            // null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equals(name)) {
                        entry = new Entry(this, (byte) 0);
                    } else if (entry != null && "enclosure".equals(name)) {
                        String url = parser.getAttributeValue(null, "url");
                        // Each enclosure url is kept in feed order; one without a url is ignored.
                        if (url != null) entry.items.add(url);
                    } else if (entry != null && "title".equals(name)) {
                        // A repeated tag overwrites the earlier value; child elements inside it
                        // make nextText throw.
                        entry.title = parser.nextText().trim();
                    } else if (entry != null && "link".equals(name)) {
                        entry.link = parser.nextText().trim();
                    } else if (entry != null && "description".equals(name)) {
                        entry.description = parser.nextText().trim();
                    } else if (entry != null && "pubDate".equals(name)) {
                        entry.date = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && entry != null && "item".equals(parser.getName())) {
                    // An item left unclosed at the end of the document is dropped.
                    entries.add(entry);
                    entry = null;
                }
            }
        } catch (XmlPullParserException e) {
            // Callers see a malformed feed and a read failure as one IOException.
            throw new IOException(e);
        }
        return entries;
    }
}
