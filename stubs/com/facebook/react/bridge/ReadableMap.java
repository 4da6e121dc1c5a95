// Stand-in for React Native's ReadableMap: a JavaScript object handed to native code
// (the modules read it as a ReadableNativeMap).
package com.facebook.react.bridge;

public interface ReadableMap {}
