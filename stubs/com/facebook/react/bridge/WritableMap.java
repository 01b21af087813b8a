// A stand-in for React Native's bridge, which can't load on a JVM: only what the modules and their host call.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putDouble(String key, double value);

  HashMap<String, Object> toHashMap();
}
