/*
 * Builds a raw Map from two key-value pairs by wrapping each in a SimpleEntry and passing both, in
 * order, to EntryMapFactory.mapOfEntries.
 */
package com.obvovan.sdk.lmprinter;

import java.util.AbstractMap;
import java.util.Map;

public final class DoubleEntryMaps {
  public static Map mapOfTwoPairs(Object key1, Object val1, Object key2, Object val2) {
    return EntryMapFactory.mapOfEntries(new Map.Entry[]{
        new AbstractMap.SimpleEntry<>(key1, val1),
        new AbstractMap.SimpleEntry<>(key2, val2)
      });
  }
}
