/*
 * Holds a single constant, AUTOMATIC, with no fields or methods.
 */
package com.teldelor.ihab.tawfiq01;

public enum LoadMode {
    AUTOMATIC
}
