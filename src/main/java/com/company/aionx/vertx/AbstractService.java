/*
 * Implements the create, read, update and delete contract by passing each call to the Store given
 * at construction and relaying its outcome through a new promise. Each method calls the matching
 * store method and then either completes with the store's result or fails with the store's cause.
 * The store reference is the only state kept.
 */
package com.company.aionx.vertx;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.List;

/**
 * Abstract Service
 *
 * @param <T> model
 */
public abstract class AbstractService<T> implements Command<T>, Query<T> {
  private final Store<T> store;

  public AbstractService(Store<T> store) {
    this.store = store;
  }

  @Override
  public Future<T> read(long id) {
    Promise<T> promise = Promise.promise();
    store.select(id).setHandler(ar -> {
      if (ar.succeeded()) {
        promise.complete(ar.result());
      } else {
        promise.fail(ar.cause());
      }
    });
    return promise.future();
  }

  @Override
  public Future<List<T>> read() {
    Promise<List<T>> promise = Promise.promise();
    store.select().setHandler(ar -> {
      if (ar.succeeded()) {
        promise.complete(ar.result());
      } else {
        promise.fail(ar.cause());
      }
    });
    return promise.future();
  }

  @Override
  public Future<T> create(T t) {
    Promise<T> promise = Promise.promise();
    store.insert(t).setHandler(ar -> {
      if (ar.succeeded()) {
        promise.complete(ar.result());
      } else {
        promise.fail(ar.cause());
      }
    });
    return promise.future();
  }

  @Override
  public Future<T> update(T t) {
    Promise<T> promise = Promise.promise();
    store.update(t).setHandler(ar -> {
      if (ar.succeeded()) {
        promise.complete(ar.result());
      } else {
        promise.fail(ar.cause());
      }
    });
    return promise.future();
  }

  @Override
  public Future<Void> delete(long id) {
    // For a Void future ar.result() is null, so completing with it is an empty success.
    Promise<Void> promise = Promise.promise();
    store.delete(id).setHandler(ar -> {
      if (ar.succeeded()) {
        promise.complete(ar.result());
      } else {
        promise.fail(ar.cause());
      }
    });
    return promise.future();
  }
}
