// A stand-in for React Native's bridge, which can't load on a JVM: only what the modules and their host call.
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  /** JavaScript numbers arrive as doubles, so any number is read as its int value. */
  int getInt(String name);
}
