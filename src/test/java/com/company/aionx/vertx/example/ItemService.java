/*
 * Applies AbstractService's operations to JSON items held in the given store.
 */
package com.company.aionx.vertx.example;

import com.company.aionx.vertx.AbstractService;
import com.company.aionx.vertx.Store;

import io.vertx.core.json.JsonObject;

/**
 * Example service over an item store.
 */
public class ItemService extends AbstractService<JsonObject> {
  public ItemService(Store<JsonObject> store) {
    super(store);
  }
}
