/*
 * Holds one process-wide SQL client, built from environment settings, and hands out connections
 * from its pool. A create method must run first, because getClient, getConnection and close all
 * read the client field that create fills. The client is either a JDBC client using the PostgreSQL
 * driver or the asynchronous PostgreSQL client. Either kind is created shared, with a pool of up
 * to 30 connections.
 */
package com.company.aionx.vertx.util;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.asyncsql.PostgreSQLClient;
import io.vertx.ext.jdbc.JDBCClient;
import io.vertx.ext.sql.SQLClient;
import io.vertx.ext.sql.SQLConnection;

/**
 * Database Client
 */
public class DBClient {
  private static DBClient instance;
  private SQLClient client;

  private DBClient() {}

  /**
   * Synchronized so that concurrent first calls build only one instance.
   */
  public static synchronized DBClient getInstance() {
    if (instance == null) {
      instance = new DBClient();
    }
    return instance;
  }

  /**
   * This form always picks the JDBC client and reports no completion.
   */
  public static void create(Vertx vertx) {
    instance = getInstance();
    instance.client = createJDBCClient(vertx);
  }

  /**
   * Builds the PostgreSQL client for provider "postgresql", else the JDBC client. It then calls
   * next with success before returning.
   */
  public static void create(Vertx vertx, String provider, Handler<AsyncResult<Void>> next) {
    instance = getInstance();
    instance.client = "postgresql".equals(provider)
                        ? createPostgreClient(vertx) : createJDBCClient(vertx);
    next.handle(Future.succeededFuture());
  }

  private static SQLClient createJDBCClient(Vertx vertx) {
    String url = "jdbc:postgresql://" +
                  Env.getEnv(Env.DB_HOST, "localhost") + ":" +
                  Env.getEnv(Env.DB_PORT, "5432") + "/" +
                  Env.getEnv(Env.DB_NAME, "bicmdb");
    JsonObject props = new JsonObject()
                            .put("url", url)
                            .put("driver_class", "org.postgresql.Driver")
                            .put("user", Env.getEnv(Env.DB_USER, "postgres"))
                            .put("password", Env.getEnv(Env.DB_PASSWORD, "admin"))
                            .put("max_pool_size", 30);
    return JDBCClient.createShared(vertx, props);
  }

  private static SQLClient createPostgreClient(Vertx vertx) {
    JsonObject props = new JsonObject()
                            .put("host", Env.getEnv(Env.DB_HOST, "localhost"))
                            .put("port", Integer.parseInt(Env.getEnv(Env.DB_PORT, "5432")))
                            .put("database", Env.getEnv(Env.DB_NAME, "bicmdb"))
                            .put("username", Env.getEnv(Env.DB_USER, "postgres"))
                            .put("password", Env.getEnv(Env.DB_PASSWORD, "admin"))
                            .put("maxPoolSize", 30);
    return PostgreSQLClient.createShared(vertx, props);
  }

  public static SQLClient getClient() {
    return instance.client;
  }

  /**
   * Rewraps the client's result in a new succeeded or failed future, so the caller receives either
   * the same connection or the same cause.
   */
  public static void getConnection(Handler<AsyncResult<SQLConnection>> next) {
    instance.client.getConnection(conn -> {
      if (conn.failed()) {
        next.handle(Future.failedFuture(conn.cause()));
        return;
      }

      next.handle(Future.succeededFuture(conn.result()));
    });
  }

  public static void close() {
    // Closes the shared client, but the instance keeps its reference to it.
    instance.client.close();
  }
}
