/*
 * Command-line entry for the examples. The first argument names the test class, and the remaining
 * arguments are joined with single spaces into "example.args". The exit code is 0 only when every
 * test in the class passed.
 */
package com.lormetor.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs one example under Robolectric: the example is a class with Robolectric's runner and one
 * method that does the caller's part; the words after its name reach it as the system property
 * "example.args".
 */
public final class Launch {
  public static void main(String[] args) throws Exception {
    StringBuilder rest = new StringBuilder();
    for (int i = 1; i < args.length; i++) {
      rest.append(i > 1 ? " " : "").append(args[i]);
    }
    System.setProperty("example.args", rest.toString());
    Result result = new JUnitCore().run(Class.forName(args[0]));
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // The exit status is the only result a calling script sees; the failures' traces go to
    // standard error before it.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
