package com.company.aionx.vertx;

import io.vertx.core.Future;

import java.util.List;

/**
 * Query
 *
 * @param <T> model
 */
public interface Query<T> {
  /**
   * Read operations: one model by id, or the whole list.
   */
  Future<T> read(long id);
  Future<List<T>> read();
}
