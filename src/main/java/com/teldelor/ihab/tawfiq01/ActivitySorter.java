package com.teldelor.ihab.tawfiq01;

import java.util.List;

/**
 * Sorts the share targets by their history. The raw List types enforce no element type.
 */
public interface ActivitySorter {
	void sort(List activities, List historicalRecords);
}
