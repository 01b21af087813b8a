// A stand-in for React Native's bridge, which can't load on a JVM: only what the modules and their host call.
package com.facebook.react.bridge;

import java.util.HashMap;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new Map();
  }

  /** One plain map that holds what is put, for both the module and the host to read. */
  private static final class Map implements WritableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
      return values.containsKey(name);
    }

    @Override
    public int getInt(String name) {
      // Reading a missing key throws NullPointerException in this stub, whereas React Native's map
      // throws NoSuchKeyException.
      return ((Number) values.get(name)).intValue();
    }

    @Override
    public void putString(String key, String value) {
      values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
      values.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
      return new HashMap<>(values);
    }
  }
}
