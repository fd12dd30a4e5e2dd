/*
 * Operations left to a platform-specific implementation: number formatting, exiting and
 * compileECL.
 */
package com.pelneto.bullettrain.Util;

public interface PlatformSpecific {
  public String formatFloat(String flag, float value);
  public String formatIntDecimals(int value);
  public void exit();
  public void compileECL();
}
