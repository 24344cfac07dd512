package com.teldelor.ihab.tawfiq01;

public final class BlankInstance {
   private BlankInstance() {
   }

   // Lets the holder class reach the private constructor.
   BlankInstance(byte unused) {
      this();
   }
}
