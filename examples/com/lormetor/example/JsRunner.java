package com.lormetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.lormetor.MainApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's JavaScript side: Robolectric creates MainApplication, the modules come from the
 * app's packages as React Native creates them, and each line of the calls file
 * (`Module.method [JSON arguments]`) calls one @ReactMethod. Prints each promise settlement and
 * each event sent to JavaScript. Args: the calls file.
 */
@RunWith(RobolectricTestRunner.class)
public class JsRunner {
  private static final long QUIET_MS = 1500;

  @Test
  public void run() throws Exception {
    String[] args = System.getProperty("example.args", "").trim().split("\\s+");
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    reactContext.addJSEventListener((name, data) -> System.out.println("event " + name + " " + json(data)));
    Map<String, NativeModule> modules = new HashMap<>();
    for (ReactPackage reactPackage : app.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
      }
    }

    for (String line : Files.readAllLines(Paths.get(args[0]))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      int space = line.indexOf(' ');
      String call = space < 0 ? line : line.substring(0, space);
      JSONArray jsArgs = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
      NativeModule module = modules.get(call.substring(0, call.lastIndexOf('.')));
      if (module == null) {
        throw new IllegalArgumentException("no module for " + call);
      }
      invoke(module, call, jsArgs);
      settle();
    }
  }

  private static void invoke(NativeModule module, String call, JSONArray jsArgs) throws Exception {
    String methodName = call.substring(call.lastIndexOf('.') + 1);
    for (Method method : module.getClass().getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
      if (!method.isAnnotationPresent(ReactMethod.class) || !method.getName().equals(methodName)
          || types.length - (withPromise ? 1 : 0) != jsArgs.length()) {
        continue;
      }
      Object[] values = new Object[types.length];
      for (int i = 0; i < jsArgs.length(); i++) {
        values[i] = convert(jsArgs.get(i), types[i]);
      }
      if (withPromise) {
        values[types.length - 1] = new Promise() {
          @Override
          public void resolve(Object value) {
            System.out.println("resolve " + call + " " + json(value));
          }

          @Override
          public void reject(String code) {
            System.out.println("reject " + call + " " + code);
          }
        };
      }
      try {
        method.invoke(module, values);
      } catch (InvocationTargetException e) {
        System.out.println("error " + call + " " + e.getCause());
      }
      return;
    }
    throw new IllegalArgumentException("no @ReactMethod " + call + " with " + jsArgs.length() + " arguments");
  }

  // One JSON argument as the bridge hands it to a parameter of the given type.
  private static Object convert(Object value, Class<?> type) {
    if (value == JSONObject.NULL) {
      return null;
    }
    if (type == int.class || type == Integer.class) {
      return ((Number) value).intValue();
    }
    if (type == long.class || type == Long.class) {
      return ((Number) value).longValue();
    }
    if (type == double.class || type == Double.class) {
      return ((Number) value).doubleValue();
    }
    if (type == ReadableMap.class) {
      return Arguments.makeNativeMap(plainMap((JSONObject) value));
    }
    if (type == ReadableArray.class) {
      return Arguments.makeNativeArray(plainList((JSONArray) value));
    }
    return value;
  }

  private static Map<String, Object> plainMap(JSONObject object) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, plain(object.opt(key)));
    }
    return map;
  }

  private static List<Object> plainList(JSONArray array) {
    List<Object> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      list.add(plain(array.opt(i)));
    }
    return list;
  }

  private static Object plain(Object value) {
    if (value instanceof JSONObject) {
      return plainMap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      return plainList((JSONArray) value);
    }
    return value == JSONObject.NULL ? null : value;
  }

  private static String json(Object value) {
    if (value instanceof ReadableNativeMap) {
      value = ((ReadableNativeMap) value).toHashMap();
    } else if (value instanceof ReadableNativeArray) {
      value = ((ReadableNativeArray) value).toArrayList();
    }
    String one = new JSONArray().put(JSONObject.wrap(value)).toString();
    return one.substring(1, one.length() - 1);
  }

  // Lets the main looper run until the SDK's threads have posted nothing to it for a while.
  private static void settle() throws InterruptedException {
    long quietSince = System.currentTimeMillis();
    while (System.currentTimeMillis() - quietSince < QUIET_MS) {
      if (!shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).idle();
        quietSince = System.currentTimeMillis();
      }
      Thread.sleep(20);
    }
  }
}
