package com.company.aionx.vertx;

import io.vertx.core.Future;

/**
 * Command
 *
 * @param <T> model
 */
public interface Command<T> {
  /**
   * Write operations: create and update take a model, delete takes an id.
   */
  Future<T> create(T t);
  Future<T> update(T t);
  Future<Void> delete(long id);
}
