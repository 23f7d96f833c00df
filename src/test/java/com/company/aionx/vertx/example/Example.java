/*
 * Runs one sequential chain of futures. It opens the client for the provider in args[0] (jdbc by
 * default) and creates the table. It then adds each remaining argument as an item, lists the
 * items, reads the first, renames it, deletes the last and lists again, printing every result.
 * Each compose runs only after the step before it succeeds, so the first failure skips the rest.
 * main blocks until the chain ends, and the client and Vert.x are closed whether or not it
 * succeeded.
 */
package com.company.aionx.vertx.example;

import com.company.aionx.vertx.util.DBClient;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.sql.UpdateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Example caller: Example [provider] [name ...] adds the named items, lists them, reads the first,
 * updates it, deletes the last and lists again.
 */
public class Example {
  public static void main(String[] args) {
    Vertx vertx = Vertx.vertx();
    ItemService service = new ItemService(new ItemStore());
    List<JsonObject> items = new ArrayList<>();
    Promise<Void> created = Promise.promise();
    DBClient.create(vertx, args.length > 0 ? args[0] : "jdbc", created);
    Future<Void> chain = created.future().compose(v -> {
      Promise<UpdateResult> table = Promise.promise();
      DBClient.getClient().update(ItemStore.CREATE_TABLE, table);
      return table.future().mapEmpty();
    });
    for (int i = 1; i < args.length; i++) {
      JsonObject item = new JsonObject().put("name", args[i]);
      // Items are appended in argument order, so later steps can take the first and the last;
      // those steps need at least one name.
      chain = chain.compose(v -> service.create(item)).map(added -> {
        items.add(added);
        return print("created", added);
      });
    }
    chain = chain.compose(v -> service.read()).map(list -> print("list", list))
        .compose(v -> service.read(items.get(0).getLong("id"))).map(one -> print("read", one))
        .compose(v -> service.update(items.get(0).copy().put("name", "updated")))
        .map(one -> print("updated", one))
        .compose(v -> service.delete(items.get(items.size() - 1).getLong("id")))
        .map(v -> print("deleted", items.get(items.size() - 1)))
        .compose(v -> service.read()).map(list -> print("list", list));

    CompletableFuture<Void> done = new CompletableFuture<>();
    chain.setHandler(ar -> {
      DBClient.close();
      vertx.close();
      if (ar.succeeded()) {
        done.complete(null);
      } else {
        System.err.println("failed: " + ar.cause());
        done.completeExceptionally(ar.cause());
      }
    });
    // join rethrows a failure, wrapped in CompletionException, after the handler has printed it.
    done.join();
  }

  private static Void print(String what, Object result) {
    System.out.println(what + " " + result);
    return null;
  }
}
