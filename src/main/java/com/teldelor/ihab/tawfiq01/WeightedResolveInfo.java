/*
 * Pairs a ResolveInfo with a mutable weight so that entries can be sorted with the heaviest first.
 * Equality, hashing and ordering look only at weight, and toString prints the weight's exact
 * binary value.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
        implements Comparable
{
    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityChooserModel model;

    public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo)
    {
        this.model = model;
        this.resolveInfo = resolveInfo;
    }

    public final int compareTo(Object object)
    {
        WeightedResolveInfo other = (WeightedResolveInfo) object;
        // Other minus this gives descending order: for non-negative floats, a larger weight has
        // larger int bits, so with this at 2.0 and other at 1.0 the result is negative and this
        // sorts first.
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object object)
    {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        WeightedResolveInfo other = (WeightedResolveInfo) object;
        // Two entries with the same weight are equal even when they wrap different ResolveInfo
        // objects.
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
    }

    public final int hashCode()
    {
        // Uses the same bits as equals, so equal entries always hash alike.
        return 31 + Float.floatToIntBits(this.weight);
    }

    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal shows the float's exact value, so a weight of 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
