/*
 * Stand-in for the maker's logger module, which no registry serves: only the members this
 * library calls, handing on to log4j 1.2 (reload4j).
 */
package com.vmware.vdi.logger;

/**
 * A named logger.
 */
public class Logger {

   private final org.apache.log4j.Logger log;

   private Logger(org.apache.log4j.Logger log) {
      this.log = log;
   }

   /**
    * @param clazz the class whose name the logger takes
    * @return the logger for that class
    */
   public static Logger getLogger(Class<?> clazz) {
      return new Logger(org.apache.log4j.Logger.getLogger(clazz));
   }

   /**
    * Logs a message at INFO.
    */
   public void info(String msg) {
      log.info(msg);
   }

   /**
    * Logs a message at ERROR.
    */
   public void error(String msg) {
      log.error(msg);
   }

   /**
    * Logs a message and its cause at ERROR.
    */
   public void error(String msg, Throwable t) {
      log.error(msg, t);
   }

   /**
    * Logs a message and its cause at DEBUG.
    */
   public void debug(String msg, Throwable t) {
      log.debug(msg, t);
   }

   /**
    * @return whether TRACE messages are logged
    */
   public boolean isTraceEnabled() {
      return log.isTraceEnabled();
   }

   /**
    * Logs a message at TRACE.
    */
   public void trace(String msg) {
      log.trace(msg);
   }
}
