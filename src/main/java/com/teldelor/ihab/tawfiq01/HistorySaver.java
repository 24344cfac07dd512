/*
 * Copies the model's records under mInstanceLock, then writes them without the lock as one
 * historical-records element with a historical-record child per record.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes a snapshot of the model's history to its file in the app's private files, in HistoryLoader's format. */
final class HistorySaver implements Runnable {
    private final ActivityChooserModel model;

    HistorySaver(ActivityChooserModel model, byte marker) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.mInstanceLock) {
            // The copy lets the file write run without holding the lock, and later changes to the
            // list do not alter this write.
            records = new ArrayList(model.mHistoricalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file content.
            out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < records.size(); i++) {
                ComponentTimeWeight record = (ComponentTimeWeight) records.get(i);
                serializer.startTag(null, "historical-record");
                // Attribute names and text forms match what HistoryLoader parses back with
                // Long.parseLong and Float.parseFloat.
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            // An empty history still writes the root element, with no children.
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // A write error is only logged; the file may be left partly written.
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + model.mHistoryFileName, e);
        } finally {
            if (out != null) {
                try {
                    // Once the stream is open it is closed on every path; a close failure is
                    // ignored.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
