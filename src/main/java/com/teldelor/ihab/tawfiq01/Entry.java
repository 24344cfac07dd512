/*
 * Holds one entry for EntryParser: title, link, description and date start as empty strings and
 * items as an empty list, so no field is null until code sets it; the byte constructor lets other
 * classes create one.
 */
package com.teldelor.ihab.tawfiq01;

import java.util.ArrayList;
import java.util.List;

final class Entry {
   final EntryParser parser;
   String title;
   String link;
   String description;
   String date;
   List items;

   private Entry(EntryParser parser) {
      this.parser = parser;
      this.title = "";
      this.link = "";
      this.description = "";
      this.date = "";
      this.items = new ArrayList<>();
   }

   Entry(EntryParser parser, byte unused) {
      this(parser);
   }
}
