/*
 * Gives callers a Java entry point that hands earned points to the native earnedPoints method.
 */
package com.norrivik.engine.tapjoy;

 public class NativeDelegate {
  public static boolean OnEarnPoints(int i) {
    return earnedPoints(i);
  }
  
  public static native boolean earnedPoints(int i);  
}
