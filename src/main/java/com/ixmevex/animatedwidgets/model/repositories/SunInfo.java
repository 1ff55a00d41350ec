/*
 * Plain holder pairing a sunrise and sunset time, both publicly mutable.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.text.format.Time;

public class SunInfo {
  public Time sunrise;
  public Time sunset;
}
