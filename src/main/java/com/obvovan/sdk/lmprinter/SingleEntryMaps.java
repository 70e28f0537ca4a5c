/*
 * Builds a raw Map from one key-value pair through EntryMapFactory.mapOfEntries.
 */
package com.obvovan.sdk.lmprinter;

import java.util.AbstractMap;
import java.util.Map;

public final class SingleEntryMaps {
  public static Map mapOfPair(Object key1, Object val1) {
    return EntryMapFactory.mapOfEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key1, val1)});
  }
}
