/*
 * Declares each data operation twice: one form that obtains its own connection, and one form that
 * runs on a connection supplied by the caller.
 */
package com.company.aionx.vertx;

import io.vertx.core.Future;
import io.vertx.ext.sql.SQLConnection;

import java.util.List;

/**
 * Store
 *
 * @param <T> model
 */
public interface Store<T> {
  Future<T> select(long id);
  Future<T> select(long id, SQLConnection conn);
  Future<List<T>> select();
  Future<List<T>> select(SQLConnection conn);
  Future<T> insert(T t);
  Future<T> insert(T t, SQLConnection conn);
  Future<T> update(T t);
  Future<T> update(T t, SQLConnection conn);
  Future<Void> delete(long id);
  Future<Void> delete(long id, SQLConnection conn);
}
