/*
 * Creates the single BlankInstance when this class is first initialized, through the constructor
 * that takes a byte.
 */
package com.teldelor.ihab.tawfiq01;

final class BlankInstanceHolder {
   public static final BlankInstance INSTANCE = new BlankInstance((byte)0);
}
