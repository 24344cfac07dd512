/*
 * Creates the single EmptyInstance when this class is first initialized, through the constructor
 * that takes a byte.
 */
package com.teldelor.ihab.tawfiq01;

final class EmptyInstanceHolder {
   public static final EmptyInstance INSTANCE = new EmptyInstance((byte)0);
}
