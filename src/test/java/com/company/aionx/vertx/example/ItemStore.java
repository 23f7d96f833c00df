/*
 * Maps each store operation to one SQL statement on the item table, run on the connection the
 * caller passes in. Results become JSON items with id and name.
 */
package com.company.aionx.vertx.example;

import com.company.aionx.vertx.AbstractStore;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.sql.ResultSet;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;

import java.util.List;

/**
 * Example store: items {"id", "name"} in the table item.
 */
public class ItemStore extends AbstractStore<JsonObject> {
  /**
   * IF NOT EXISTS lets every test setup and example run issue this again; BIGSERIAL has the server
   * assign ids.
   */
  public static final String CREATE_TABLE =
      "CREATE TABLE IF NOT EXISTS item (id BIGSERIAL PRIMARY KEY, name TEXT NOT NULL)";

  @Override
  public Future<JsonObject> select(long id, SQLConnection conn) {
    Promise<JsonArray> promise = Promise.promise();
    conn.querySingleWithParams("SELECT id, name FROM item WHERE id = ?", new JsonArray().add(id), promise);
    // A missing id yields a null item rather than a failure.
    return promise.future().map(row -> row == null ? null : new JsonObject()
        .put("id", row.getLong(0))
        .put("name", row.getString(1)));
  }

  @Override
  public Future<List<JsonObject>> select(SQLConnection conn) {
    Promise<ResultSet> promise = Promise.promise();
    conn.query("SELECT id, name FROM item ORDER BY id", promise);
    // Rows come back as objects keyed by column name, in id order.
    return promise.future().map(ResultSet::getRows);
  }

  @Override
  public Future<JsonObject> insert(JsonObject item, SQLConnection conn) {
    Promise<JsonArray> promise = Promise.promise();
    conn.querySingleWithParams("INSERT INTO item (name) VALUES (?) RETURNING id",
        new JsonArray().add(item.getValue("name")), promise);
    // Returns a copy of the input with the generated id added, leaving the caller's object
    // unchanged.
    return promise.future().map(row -> item.copy().put("id", row.getLong(0)));
  }

  @Override
  public Future<JsonObject> update(JsonObject item, SQLConnection conn) {
    Promise<UpdateResult> promise = Promise.promise();
    conn.updateWithParams("UPDATE item SET name = ? WHERE id = ?",
        new JsonArray().add(item.getValue("name")).add(item.getLong("id")), promise);
    // Resolves to the given item whatever the update count, even when no row has that id.
    return promise.future().map(item);
  }

  @Override
  public Future<Void> delete(long id, SQLConnection conn) {
    Promise<UpdateResult> promise = Promise.promise();
    conn.updateWithParams("DELETE FROM item WHERE id = ?", new JsonArray().add(id), promise);
    return promise.future().mapEmpty();
  }
}
