/*
 * Ranks resolved activities by how often and how recently their packages appear in a usage
 * history. sort resets each entry's weight, indexes the entries by package name, adds decayed
 * history weights to them, then sorts the list in place by the entries' own ordering.
 */
package com.teldelor.ihab.tawfiq01;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker implements ActivitySorter {
    final ActivityChooserModel owner;
    /**
     * Reused across calls and cleared at the start of each sort. When two entries share a package
     * name, only the last one in resolvedList is kept, so the earlier duplicates stay at weight 0.
     */
    private final Map scoreByPackage;

    private AppRanker(ActivityChooserModel model) {
        this.owner = model;
        this.scoreByPackage = new HashMap();
    }

    AppRanker(ActivityChooserModel model, byte marker) {
        this(model);
    }

    @Override
    public final void sort(List resolvedList, List history) {
        Map scores = this.scoreByPackage;
        scores.clear();

        int count = resolvedList.size();
        for (int i = 0; i < count; i++) {
            WeightedResolveInfo weightedInfo = (WeightedResolveInfo) resolvedList.get(i);
            weightedInfo.weight = 0.0F;
            scores.put(weightedInfo.resolveInfo.activityInfo.packageName, weightedInfo);
        }

        // Walks the history from its end; each matched entry counts 5% less than the one before.
        float factor = 1.0F;
        int historySize = history.size();
        int index = historySize - 1;

        while (index >= 0) {
            ComponentTimeWeight entry = (ComponentTimeWeight) history.get(index);
            WeightedResolveInfo info = (WeightedResolveInfo) scores.get(entry.component.getPackageName());
            if (info != null) {
                info.weight += entry.weight * factor;
                // For example, three matched history entries of weight 1 add 1, 0.95 and 0.9025.
                // An unmatched entry leaves the factor unchanged.
                factor *= 0.95F;
            }
            index--;
        }

        Collections.sort(resolvedList);
    }
}
