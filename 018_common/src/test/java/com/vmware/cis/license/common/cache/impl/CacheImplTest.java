/*
 * Checks eviction order and invalidation for the LRU and FIFO caches at capacity 2. The same calls
 * drive both caches, so which entry survives shows whether a read refreshes an entry.
 */
package com.vmware.cis.license.common.cache.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.common.cache.Cache;

import org.junit.jupiter.api.Test;

class CacheImplTest {

   /** Same calls on both caches: put a, put b, read a, put c (capacity 2). */
   private static Cache<String, Integer> fill(Cache<String, Integer> cache) {
      cache.put("a", 1);
      cache.put("b", 2);
      assertEquals(Integer.valueOf(1), cache.get("a"));
      cache.put("c", 3);
      return cache;
   }

   @Test
   void lruEvictsLeastRecentlyUsedAndFifoEvictsFirstInserted() {
      // Reading a made it the most recently used, so adding c evicts b.
      Cache<String, Integer> lru = fill(new LruCacheImpl<String, Integer>(2));
      assertTrue(lru.contains("a"));
      assertFalse(lru.contains("b"));

      // FIFO ignores the read: a was inserted first, so c evicts a and b stays.
      Cache<String, Integer> fifo = fill(new FifoCacheImpl<String, Integer>(2));
      assertNull(fifo.get("a"));
      assertEquals(Integer.valueOf(2), fifo.get("b"));

      // Invalidating with a key drops only that entry, while the no-argument form empties the
      // cache, c included.
      fifo.invalidate("b");
      assertFalse(fifo.contains("b"));
      assertTrue(fifo.contains("c"));
      lru.invalidate();
      assertFalse(lru.contains("c"));
   }
}
