/*
 * Checks LoggingUtil's two setups: java.util.logging to a file at a level, and log4j to the
 * console with a level and pattern. Each test restores the global logging state it changes, either
 * in finally or by reconfiguring log4j at INFO, so other tests are unaffected.
 */
package com.vmware.vdi.commontestutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vdi.logger.Logger;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoggingUtilTest {

   @TempDir
   Path dir;

   @Test
   void javaUtilLoggingGoesToFileAtLevel() throws Exception {
      java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
      // The root logger's handlers and level are global, so they are saved here and put back in
      // finally.
      Handler[] originalHandlers = root.getHandlers();
      Level originalLevel = root.getLevel();
      Path file = dir.resolve("jul.log");
      try {
         LoggingUtil.configureJavaUtilLogging(file.toString(), Level.FINE);
         assertEquals(Level.FINE, root.getLevel());
         // A child logger with no level of its own inherits the root's FINE, so this record
         // reaches the file.
         java.util.logging.Logger.getLogger("jul.test").fine("fine record");
         assertTrue(Files.readString(file).contains("fine record"));

         // A file that cannot be opened keeps the handlers, warns through them, and sets the level
         Handler[] handlers = root.getHandlers();
         // The parent directory does not exist, so no FileHandler can open; the earlier handler
         // stays and records the warning in the first file.
         LoggingUtil.configureJavaUtilLogging(dir.resolve("missing/jul.log").toString(), Level.WARNING);
         assertArrayEquals(handlers, root.getHandlers());
         assertEquals(Level.WARNING, root.getLevel());
         assertTrue(Files.readString(file).contains("Unable to set FileHandler"));
      } finally {
         // The handlers the test added are closed so the log file is released before the temp
         // directory is deleted.
         for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
            handler.close();
         }
         for (Handler handler : originalHandlers) {
            root.addHandler(handler);
         }
         root.setLevel(originalLevel);
      }
   }

   @Test
   void log4jConsoleTakesPatternAndLevel() throws Exception {
      Logger log = Logger.getLogger(LoggingUtilTest.class);
      PrintStream console = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         System.setOut(new PrintStream(out, true));
         LoggingUtil.configureLog4j("INFO");
         // This second call must replace the first appender, not add to it; the single output line
         // asserted below shows that.
         LoggingUtil.configureLog4j("WARN", "%p|%m%n");
         // INFO is below WARN, so only the error message is printed.
         log.info("hidden");
         log.error("shown");
      } finally {
         System.setOut(console);
         LoggingUtil.configureLog4j("INFO");
      }
      assertEquals("ERROR|shown" + System.lineSeparator(), out.toString());

      // An unknown level name is rejected with ConfigurationException.
      assertThrows(ConfigurationException.class, () -> LoggingUtil.configureLog4j("LOUD"));
   }
}
