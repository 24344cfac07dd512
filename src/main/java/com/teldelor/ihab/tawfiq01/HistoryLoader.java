/*
 * Parses the saved history file into a local list without holding mInstanceLock, inserts that list
 * under the lock, then posts pruning and sorting to the model's handler, which takes the lock
 * again.
 */
package com.teldelor.ihab.tawfiq01;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (historical-records of activity, time and weight) from the app's
 * private files, puts the records before any made since, then prunes and sorts on the model's thread.
 */
final class HistoryLoader implements Runnable {
    private final ActivityChooserModel model;

    HistoryLoader(ActivityChooserModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.mContext.openFileInput(model.mHistoryFileName);
        } catch (FileNotFoundException e) {
            // No history yet.
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only historical-record start tags are read; the root and any other element are
                // passed over.
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    records.add(new ComponentTimeWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error logs and returns before the insert, so no record from a
            // damaged file is added, not even those read before the error.
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + model.mHistoryFileName, e);
            return;
        } finally {
            try {
                // Once the stream is open it is closed on every path; a close failure is ignored.
                in.close();
            } catch (IOException e) {
            }
        }
        synchronized (model.mInstanceLock) {
            // The file holds the older records.
            model.mHistoricalRecords.addAll(0, records);
        }
        // Pruning and sorting wait until the loaded records are in the list, and run on the
        // handler's thread.
        model.mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.mInstanceLock) {
                    model.pruneHistory();
                    model.sortActivities();
                }
            }
        });
    }
}
