package com.teldelor.ihab.tawfiq01;

public final class EmptyInstance {
   /**
    * Private so that outside the package the holder's instance is the only one.
    */
   private EmptyInstance() {
   }

   // Lets the holder class reach the private constructor.
   EmptyInstance(byte unused) {
      this();
   }
}
