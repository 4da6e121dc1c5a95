// Part of the Firebase Realtime Database replacement: the stored tree. A node is a leaf (Long,
// Double, String, Boolean) or a TreeMap in Firebase's key order, never empty and never changed
// once stored (writes copy the maps along their path), so snapshots keep what they saw. Also
// Firebase's orderings, and the mapping of written values and models to nodes and back.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Nodes {
  private Nodes() {}

  @SuppressWarnings("unchecked")
  static <T> T cast(Object value) {
    return (T) value;
  }

  static TreeMap<String, Object> map() {
    return new TreeMap<>(Nodes::compareKeys);
  }

  static List<String> path(String pathString) {
    List<String> path = new ArrayList<>();
    for (String part : pathString.split("/")) {
      if (!part.isEmpty()) {
        path.add(part);
      }
    }
    return path;
  }

  static Object get(Object node, List<String> path) {
    for (String key : path) {
      node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }
    return node;
  }

  /** A copy of node with value (null removes) at path[from...]; emptied nodes disappear. */
  static Object put(Object node, List<String> path, int from, Object value) {
    if (from == path.size()) {
      return value;
    }
    TreeMap<String, Object> copy = map();
    if (node instanceof Map) {
      copy.putAll(cast(node));
    }
    Object child = put(copy.get(path.get(from)), path, from + 1, value);
    if (child == null) {
      copy.remove(path.get(from));
    } else {
      copy.put(path.get(from), child);
    }
    return copy.isEmpty() ? null : copy;
  }

  /** Keys that are 32-bit integers come first, in numeric order; then the others as strings. */
  static int compareKeys(String a, String b) {
    Integer intA = asInt(a);
    Integer intB = asInt(b);
    if (intA != null && intB != null && !intA.equals(intB)) {
      return intA.compareTo(intB);
    }
    if ((intA == null) != (intB == null)) {
      return intA != null ? -1 : 1;
    }
    return a.compareTo(b);
  }

  private static Integer asInt(String key) {
    if (!key.matches("-?\\d{1,10}")) {
      return null;
    }
    long value = Long.parseLong(key);
    return value == (int) value ? (int) value : null;
  }

  /** Missing values, then false, true, numbers, strings, and nodes (which tie). */
  static int compareValues(Object a, Object b) {
    int rankA = rank(a);
    int rankB = rank(b);
    if (rankA != rankB) {
      return Integer.compare(rankA, rankB);
    }
    if (rankA == 3) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    return rankA == 4 ? ((String) a).compareTo((String) b) : 0;
  }

  private static int rank(Object value) {
    if (value == null) {
      return 0;
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 2 : 1;
    }
    return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
  }

  /**
   * A written value as a node: whole numbers become Long, ServerValue.TIMESTAMP becomes now, lists
   * become nodes keyed by index, and other objects are mapped through their public fields.
   */
  static Object toNode(Object value, long now) {
    if (value == null || value instanceof String || value instanceof Boolean) {
      return value;
    }
    if (value instanceof Double || value instanceof Float) {
      double number = ((Number) value).doubleValue();
      return number == Math.rint(number) && Math.abs(number) < 9.2e18 ? (Object) (long) number : (Object) number;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (ServerValue.TIMESTAMP.equals(value)) {
      return now;
    }
    Map<?, ?> entries;
    if (value instanceof List) {
      Map<String, Object> indexed = new LinkedHashMap<>();
      for (Object item : (List<?>) value) {
        indexed.put(String.valueOf(indexed.size()), item);
      }
      entries = indexed;
    } else {
      entries = value instanceof Map ? (Map<?, ?>) value : fields(value);
    }
    TreeMap<String, Object> node = map();
    for (Map.Entry<?, ?> entry : entries.entrySet()) {
      Object child = toNode(entry.getValue(), now);
      if (child != null) {
        // Any key is turned into a string here; Firebase throws DatabaseException for a map whose
        // keys are not strings.
        node.put(String.valueOf(entry.getKey()), child);
      }
    }
    return node.isEmpty() ? null : node;
  }

  private static Map<String, Object> fields(Object model) {
    Map<String, Object> values = new LinkedHashMap<>();
    // Only public fields are read; Firebase's mapper also reads public getters and honours
    // @Exclude and @PropertyName.
    for (Field field : model.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
        try {
          values.put(field.getName(), field.get(model));
        } catch (IllegalAccessException e) {
          throw new DatabaseException(e.getMessage());
        }
      }
    }
    if (values.isEmpty()) {
      throw new DatabaseException("No properties to serialize found on class " + model.getClass().getName());
    }
    return values;
  }

  /** A node as Firebase reads it back: leaves as they are, nodes as HashMaps. */
  static Object plain(Object node) {
    if (!(node instanceof Map)) {
      return node;
    }
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : Nodes.<Map<String, Object>>cast(node).entrySet()) {
      map.put(entry.getKey(), plain(entry.getValue()));
    }
    return map;
  }

  /** A plain value as the given type: a boxed leaf, a Map<String, T>, or a model by public fields. */
  static Object convert(Object value, Type type) {
    if (value == null) {
      return null;
    }
    Class<?> target = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    if (target == Object.class) {
      return value;
    }
    if (target == String.class || target == Boolean.class || target == boolean.class) {
      if (target == String.class ? !(value instanceof String) : !(value instanceof Boolean)) {
        throw cannotConvert(value, target);
      }
      return value;
    }
    if (target == Long.class || target == long.class) {
      return asLong(value, target);
    }
    if (target == Integer.class || target == int.class) {
      long number = asLong(value, target);
      if (number != (int) number) {
        throw new DatabaseException("Numeric value out of 32-bit integer range: " + number);
      }
      return (int) number;
    }
    if (target == Double.class || target == double.class) {
      if (!(value instanceof Number)) {
        throw cannotConvert(value, target);
      }
      return ((Number) value).doubleValue();
    }
    // Targets such as List or an enum are not handled here and end in a DatabaseException;
    // Firebase fills Lists from array-like data and enums from their names.
    if (!(value instanceof Map)) {
      throw cannotConvert(value, target);
    }
    Map<String, Object> entries = cast(value);
    if (Map.class.isAssignableFrom(target)) {
      Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
      HashMap<String, Object> map = new HashMap<>();
      for (Map.Entry<String, Object> entry : entries.entrySet()) {
        map.put(entry.getKey(), convert(entry.getValue(), valueType));
      }
      return map;
    }
    Object model;
    try {
      model = target.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new DatabaseException("Class " + target.getName() + " does not define a no-argument constructor.");
    }
    for (Map.Entry<String, Object> entry : entries.entrySet()) {
      try {
        Field field = target.getField(entry.getKey());
        if (!Modifier.isStatic(field.getModifiers())) {
          field.set(model, convert(entry.getValue(), field.getGenericType()));
        }
      } catch (NoSuchFieldException e) {
        // Firebase ignores data with no field to hold it.
      } catch (IllegalAccessException e) {
        throw new DatabaseException(e.getMessage());
      }
    }
    return model;
  }

  private static long asLong(Object value, Class<?> target) {
    if (value instanceof Long) {
      return (Long) value;
    }
    if (value instanceof Double && Math.abs((Double) value) < 9.2e18) {
      return ((Double) value).longValue();
    }
    throw cannotConvert(value, target);
  }

  private static DatabaseException cannotConvert(Object value, Class<?> target) {
    return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + target.getName());
  }
}
