package com.company.aionx.vertx.util;

/**
 * Environment settings
 */
public class Env {
  public static final String DB_HOST = "DB_HOST";
  public static final String DB_PORT = "DB_PORT";
  public static final String DB_NAME = "DB_NAME";
  public static final String DB_USER = "DB_USER";
  public static final String DB_PASSWORD = "DB_PASSWORD";

  /**
   * The value of the environment variable name, or def when it is unset.
   */
  public static String getEnv(String name, String def) {
    String value = System.getenv(name);
    return value == null ? def : value;
  }
}
