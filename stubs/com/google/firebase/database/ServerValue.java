// Replacement for Firebase Realtime Database's ServerValue: a placeholder that the database
// replaces with its current time wherever it stands in a written value.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Firebase also offers increment(), absent here.
 */
public class ServerValue {
  public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
