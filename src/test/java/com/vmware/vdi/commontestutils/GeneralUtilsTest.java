/*
 * Checks GeneralUtils: the thread dump text format, using a thread parked on a latch, and glob
 * matching against comma-separated alternatives.
 */
package com.vmware.vdi.commontestutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

public class GeneralUtilsTest {

   @Test
   void threadDumpShowsNameStateAndFrames() throws Exception {
      CountDownLatch latch = new CountDownLatch(1);
      Thread waiter = new Thread(() -> {
         try {
            latch.await();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }, "dump-probe");
      waiter.start();
      try {
         // The test polls until the probe thread is parked in await; otherwise the dump could
         // catch it still RUNNABLE.
         while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
         }
         String dump = GeneralUtils.getThreadStackTracesAsString();
         // Dump format: the quoted thread name, then "thread state:" indented four spaces, then
         // frames indented six spaces.
         assertTrue(dump.contains("\"dump-probe\"\n    thread state:WAITING\n      at "), dump);
         assertTrue(dump.contains("java.util.concurrent.CountDownLatch.await("), dump);
      } finally {
         // Releasing the latch in finally lets the thread end even if an assertion failed, so join
         // cannot hang.
         latch.countDown();
         waiter.join();
      }
   }

   @Test
   void wildcardMatchesAnyAlternative() {
      // A pattern matches if any comma-separated alternative matches, and ? stands for exactly one
      // character, so "EP" is too short for "E?P".
      assertTrue(GeneralUtils.globWildCardCheck("E?P,T?T", "ETP"));
      assertTrue(GeneralUtils.globWildCardCheck("E?P,T?T", "TXT"));
      assertFalse(GeneralUtils.globWildCardCheck("E?P,T?T", "EP"));
   }

   @Test
   void wildcardNullPatternOrPathIsFalse() {
      // A null pattern or null path gives false rather than an exception.
      assertFalse(GeneralUtils.globWildCardCheck(null, "ETP"));
      assertFalse(GeneralUtils.globWildCardCheck("E?P", null));
   }
}
