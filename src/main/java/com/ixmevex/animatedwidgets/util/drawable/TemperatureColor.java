/*
 * Maps integer temperature thresholds to pairs of hex color strings and turns the matching string
 * into a packed color int with Color.parseColor. The constructor fills two sorted maps with the
 * same 22 keys, from -60 to 54. getMaxColor reads one map and getMinColor the other. Each scans
 * its keys in ascending order and takes the first key at or above the temperature, so each key
 * covers the temperatures above the previous key up to and including itself.
 */
package com.ixmevex.animatedwidgets.util.drawable;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Object that holds colors for a range of temperatures
 */
public class TemperatureColor {
  /**
   * TreeMap keeps the threshold keys in ascending order, and the scans below rely on that order;
   * values stay as hex strings until a color is requested.
   */
  private final TreeMap<Integer, String> colorsMax = new TreeMap<>();
  private final TreeMap<Integer, String> colorsMin = new TreeMap<>();

  /**
   * Constructor.
   */
  public TemperatureColor() {
    { // -60
      colorsMax.put(-60, "#ffffff");
      colorsMin.put(-60, "#cdebff");
    }
    { // -40
      colorsMax.put(-40, "#8c96c6");
      colorsMin.put(-40, "#b3cde3");
    }
    { // -25
      colorsMax.put(-25, "#810f7c");
      colorsMin.put(-25, "#8856a7");
    }
    { // -18
      colorsMax.put(-18, "#132778");
      colorsMin.put(-18, "#081d58");
    }
    { // -14
      colorsMax.put(-14, "#23479e");
      colorsMin.put(-14, "#253494");
    }
    { // -10
      colorsMax.put(-10, "#1f77b4");
      colorsMin.put(-10, "#225ea8");
    }
    { // -6
      colorsMax.put(-6, "#2ca7c5");
      colorsMin.put(-6, "#1d91c0");
    }
    { // -2
      colorsMax.put(-2, "#63c8c5");
      colorsMin.put(-2, "#43b5c5");
    }
    {
      colorsMax.put(2, "#98dca6");
      colorsMin.put(2, "#7fcdbb");
    }
    {
      colorsMax.put(6, "#dcf2c6");
      colorsMin.put(6, "#c7e9b4");
    }
    {
      colorsMax.put(10, "#f5fcd3");
      colorsMin.put(10, "#edf8d9");
    }
    {
      colorsMax.put(14, "#fff9b6");
      colorsMin.put(14, "#ffffcc");
    }
    {
      colorsMax.put(18, "#ffe48b");
      colorsMin.put(18, "#ffeda0");
    }
    {
      colorsMax.put(22, "#fec761");
      colorsMin.put(22, "#fed976");
    }
    {
      colorsMax.put(26, "#fea044");
      colorsMin.put(26, "#feb24c");
    }
    {
      colorsMax.put(30, "#fd6e33");
      colorsMin.put(30, "#fd8d3c");
    }
    {
      colorsMax.put(34, "#f23120");
      colorsMin.put(34, "#fc4e2a");
    }
    {
      colorsMax.put(38, "#d20b20");
      colorsMin.put(38, "#e31a1c");
    }
    {
      colorsMax.put(42, "#9f0027");
      colorsMin.put(42, "#bd0026");
    }
    {
      colorsMax.put(46, "#4c0019");
      colorsMin.put(46, "#73001e");
    }
    {
      colorsMax.put(50, "#4c0099");
      colorsMin.put(50, "#19000c");
    }
    {
      colorsMax.put(54, "#6c1e6c");
      colorsMin.put(54, "#cc00cc");
    }
  }

  /**
   * Returns the max color for the target temperature; temperatures above the
   * highest key use the color of 54.
   */
  public int getMaxColor(final int currentTemp) {
    // Returns on the first key not below currentTemp: 7 skips 6 and stops at 10, -70 stops at -60,
    // and 10 matches 10 itself.
    for (final int c : new ArrayList<>(colorsMax.keySet())) {
      if (currentTemp <= c) {
        return Color.parseColor(colorsMax.get(c));
      }
    }
    // Reached only when currentTemp exceeds every key, for example 60; this direct lookup needs
    // key 54 to exist in the map.
    return Color.parseColor(colorsMax.get(54));
  }

  /**
   * Returns the min color for the target temperature; temperatures above the
   * highest key use the color of 54.
   */
  public int getMinColor(final int currentTemp) {
    // Same threshold scan as getMaxColor over the other map, so for a given temperature both
    // methods land on the same key.
    for (final int c : new ArrayList<>(colorsMin.keySet())) {
      if (currentTemp <= c) {
        return Color.parseColor(colorsMin.get(c));
      }
    }
    return Color.parseColor(colorsMin.get(54));
  }
}
