/*
 * Holds an immutable triple of ComponentName, a long time and a float weight, with value-based
 * equals, hashCode and toString.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ComponentTimeWeight(final ComponentName component, final long time, final float weight) {
        super();
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * The string is parsed by ComponentName.unflattenFromString, which gives null for a string it
     * cannot parse, so component may be null.
     */
    public ComponentTimeWeight(final String s, final long time, final float weight) {
        this(ComponentName.unflattenFromString(s), time, weight);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if(this != o) {
            if(o == null) {
                b = false;
            }
            else if(this.getClass() != o.getClass()) {
                b = false;
            }
            else {
                ComponentTimeWeight other = (ComponentTimeWeight)o;
                // Two null components count as equal, while a null and a non-null component never
                // do.
                if(this.component == null) {
                    if(other.component != null) {
                        return false;
                    }
                }
                else if(!this.component.equals(other.component)) {
                    return false;
                }

                if(this.time != other.time) {
                    b = false;
                }
                else if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
                    b = false;
                }
            }
        }

        return b;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        if(this.component != null) {
            hash = this.component.hashCode();
        }

        // The time is folded to 32 bits by XOR of its halves. Example: a null component, time 0
        // and weight 0.0f give ((0+31)*31+0)*31+0 = 29791.
        return ((hash + 31) * 31 + (((int)(this.time ^ this.time >>> 32))))
        *31 + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.component);
        builder.append("; time:").append(this.time);
        // BigDecimal prints the exact binary value of the float, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
