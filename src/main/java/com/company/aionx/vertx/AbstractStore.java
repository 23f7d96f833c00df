/*
 * Supplies the connection-less Store methods by borrowing a pooled SQL connection from DBClient
 * and handing it to the connection-taking overload that a subclass implements. If no connection
 * can be obtained, each wrapper fails its promise directly. Otherwise it waits for the overload's
 * future, closes the connection, and then completes or fails with the overload's outcome. Because
 * the close happens only inside that callback, the connection returns to the pool only once the
 * overload's future completes. DBClient must already have been created, since getConnection reads
 * its shared client.
 */
package com.company.aionx.vertx;

import com.company.aionx.vertx.util.DBClient;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.List;

/**
 * Abstract Store
 *
 * @param <T> model
 */
public abstract class AbstractStore<T> implements Store<T> {
  @Override
  public Future<T> select(long id) {
    Promise<T> promise = Promise.promise();
    DBClient.getConnection(conn -> {
      if (conn.failed()) {
        promise.fail(conn.cause());
        return;
      }
      // Subclasses write the SQL in the connection-taking overloads; these wrappers acquire the
      // connection, close it once the overload's future completes, and relay the outcome.
      select(id, conn.result()).setHandler(ar -> {
        conn.result().close();
        if (ar.succeeded()) {
          promise.complete(ar.result());
        } else {
          promise.fail(ar.cause());
        }
      });
    });
    return promise.future();
  }

  @Override
  public Future<List<T>> select() {
    Promise<List<T>> promise = Promise.promise();
    DBClient.getConnection(conn -> {
      if (conn.failed()) {
        promise.fail(conn.cause());
        return;
      }
      select(conn.result()).setHandler(ar -> {
        conn.result().close();
        if (ar.succeeded()) {
          promise.complete(ar.result());
        } else {
          promise.fail(ar.cause());
        }
      });
    });
    return promise.future();
  }

  @Override
  public Future<T> insert(T t) {
    Promise<T> promise = Promise.promise();
    DBClient.getConnection(conn -> {
      if (conn.failed()) {
        promise.fail(conn.cause());
        return;
      }
      // The overload may run several statements on this connection, because the connection stays
      // open until the future it returns completes.
      insert(t, conn.result()).setHandler(ar -> {
        conn.result().close();
        if (ar.succeeded()) {
          promise.complete(ar.result());
        } else {
          promise.fail(ar.cause());
        }
      });
    });
    return promise.future();
  }

  @Override
  public Future<T> update(T t) {
    Promise<T> promise = Promise.promise();
    DBClient.getConnection(conn -> {
      if (conn.failed()) {
        promise.fail(conn.cause());
        return;
      }
      update(t, conn.result()).setHandler(ar -> {
        conn.result().close();
        if (ar.succeeded()) {
          promise.complete(ar.result());
        } else {
          promise.fail(ar.cause());
        }
      });
    });
    return promise.future();
  }

  @Override
  public Future<Void> delete(long id) {
    Promise<Void> promise = Promise.promise();
    DBClient.getConnection(conn -> {
      if (conn.failed()) {
        promise.fail(conn.cause());
        return;
      }
      delete(id, conn.result()).setHandler(ar -> {
        conn.result().close();
        if (ar.succeeded()) {
          // Completes with no value instead of relaying ar.result(), which a Void future does not
          // fill.
          promise.complete();
        } else {
          promise.fail(ar.cause());
        }
      });
    });
    return promise.future();
  }
}
