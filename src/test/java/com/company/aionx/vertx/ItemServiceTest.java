/*
 * Runs ItemService and ItemStore against the database that DBClient connects to. Each test gets a
 * new Vert.x instance, a client opened through the jdbc provider and the item table. The two await
 * helpers turn a callback or future into a blocking result, so each test can call, wait and assert
 * in order. DBClient is static, so tearDown closes it after every test.
 */
package com.company.aionx.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.company.aionx.vertx.example.ItemService;
import com.company.aionx.vertx.example.ItemStore;
import com.company.aionx.vertx.util.DBClient;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;

import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The store and service jobs against the PostgreSQL server that Env names, through the example.
 */
public class ItemServiceTest {
  private Vertx vertx;
  private final ItemStore store = new ItemStore();
  private final ItemService service = new ItemService(store);

  @Before
  public void setUp() throws Exception {
    vertx = Vertx.vertx();
    connect("jdbc");
  }

  @After
  public void tearDown() throws Exception {
    DBClient.close();
    ItemServiceTest.<Void>await(vertx::close);
  }

  /**
   * Opens the static client for the provider, then creates the table; the table step runs only
   * after create has completed, because it reads getClient.
   */
  private void connect(String provider) throws Exception {
    ItemServiceTest.<Void>await(handler -> DBClient.create(vertx, provider, handler));
    await((Handler<AsyncResult<UpdateResult>> handler) ->
        DBClient.getClient().update(ItemStore.CREATE_TABLE, handler));
  }

  /**
   * Passes a Promise to the callback-style call as its result handler, then blocks on the
   * promise's future.
   */
  private static <T> T await(Consumer<Handler<AsyncResult<T>>> call) throws Exception {
    Promise<T> promise = Promise.promise();
    call.accept(promise);
    return await(promise.future());
  }

  private static <T> T await(Future<T> future) throws Exception {
    CompletableFuture<T> done = new CompletableFuture<>();
    future.setHandler(ar -> {
      if (ar.succeeded()) {
        done.complete(ar.result());
      } else {
        done.completeExceptionally(ar.cause());
      }
    });
    // Waits at most ten seconds. A failed future surfaces as ExecutionException wrapping its
    // cause, and a hang surfaces as TimeoutException.
    return done.get(10, TimeUnit.SECONDS);
  }

  /**
   * Returns the cause of a future that is expected to fail. A success becomes an AssertionError,
   * and a timeout passes through because only ExecutionException is caught.
   */
  private static Throwable cause(Future<?> future) throws Exception {
    try {
      await(future);
    } catch (ExecutionException e) {
      return e.getCause();
    }
    throw new AssertionError("succeeded");
  }

  private JsonObject add(String name) throws Exception {
    return await(service.create(new JsonObject().put("name", name)));
  }

  /**
   * Searches the full list for the id, since rows are never cleared between tests.
   */
  private boolean listed(long id) throws Exception {
    return await(service.read()).stream().anyMatch(item -> item.getLong("id") == id);
  }

  @Test
  public void createAddsAnItem() throws Exception {
    JsonObject item = add("apple");
    assertNotNull(item.getLong("id"));
    assertEquals("apple", item.getString("name"));
  }

  @Test
  public void readFindsAnItemById() throws Exception {
    long id = add("pear").getLong("id");
    // Comparing against a two-key object checks that read returns exactly id and name.
    assertEquals(new JsonObject().put("id", id).put("name", "pear"), await(service.read(id)));
  }

  @Test
  public void postgresqlProviderAddsAndReadsAnItem() throws Exception {
    // Replaces the jdbc client from setUp, so the table step and the read run through the
    // postgresql provider.
    DBClient.close();
    connect("postgresql");
    readFindsAnItemById();
  }

  @Test
  public void readListsAllItems() throws Exception {
    long first = add("plum").getLong("id");
    long second = add("fig").getLong("id");
    assertTrue(listed(first));
    assertTrue(listed(second));
  }

  @Test
  public void updateChangesAnItem() throws Exception {
    // add returns the stored item with its id, so renaming it gives update both the id and the new
    // name.
    JsonObject item = add("kiwi").put("name", "lime");
    await(service.update(item));
    assertEquals("lime", await(service.read(item.getLong("id"))).getString("name"));
  }

  @Test
  public void deleteRemovesAnItem() throws Exception {
    long id = add("date").getLong("id");
    await(service.delete(id));
    assertFalse(listed(id));
  }

  @Test
  public void callsGiveTheirConnectionsBack() throws Exception {
    // Thirty-five rounds of every service call, including one failing create, each of which must
    // finish within the ten-second wait.
    for (int i = 0; i < 35; i++) {
      JsonObject item = add("melon");
      await(service.read(item.getLong("id")));
      await(service.read());
      await(service.update(item));
      await(service.delete(item.getLong("id")));
      cause(service.create(new JsonObject()));
    }
  }

  @Test
  public void failedStatementFailsWithTheDatabaseCause() throws Exception {
    // An empty object inserts a null name, which the NOT NULL column rejects.
    Throwable cause = cause(service.create(new JsonObject()));
    assertTrue(cause instanceof SQLException);
    assertTrue(cause.getMessage(), cause.getMessage().contains("null value"));
  }

  @Test
  public void failedCheckoutFailsWithThePoolCause() throws Exception {
    // With the client closed, a direct checkout fails; read must fail with a cause of the same
    // class and message.
    DBClient.close();
    Promise<SQLConnection> checkout = Promise.promise();
    DBClient.getConnection(checkout);
    Throwable pool = cause(checkout.future());
    Throwable cause = cause(service.read());
    assertSame(pool.getClass(), cause.getClass());
    assertEquals(pool.getMessage(), cause.getMessage());
  }

  @Test
  public void storeRunsOnABorrowedConnection() throws Exception {
    // Calls the store directly on a borrowed connection; the store never closes the connection it
    // is given, so finally does.
    SQLConnection conn = await(DBClient::getConnection);
    try {
      long id = await(store.insert(new JsonObject().put("name", "fig"), conn)).getLong("id");
      assertEquals("fig", await(store.select(id, conn)).getString("name"));
    } finally {
      conn.close();
    }
  }
}
