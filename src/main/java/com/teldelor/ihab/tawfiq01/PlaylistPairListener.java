package com.teldelor.ihab.tawfiq01;

import java.util.List;

/**
 * Receives two lists at once. The raw List types enforce no element type.
 */
public interface PlaylistPairListener {
	void onListsChanged(List firstList, List secondList);
}
