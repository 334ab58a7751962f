package com.vmware.vdi.commontestutils;

import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigType;
import com.vmware.vdi.logger.config.ConfigurationException;
import com.vmware.vdi.logger.config.impl.LoggerConfigMgr;

import java.util.HashMap;
import java.util.Map;

public class LoggingUtil {

   private LoggingUtil() {
   }

   /**
    * Configures the java.util.logging root logger with the given log level.
    * @param level log level
    */
   public static void configureJavaUtilLogging(java.util.logging.Level level) {
      configureJavaUtilLogging(null, level);
   }

   /**
    * Configures the java.util.logging root logger with the given log level and,
    * if a file name is given, replaces its handlers with a file handler.
    *
    * @param logFile the file to log to, or null to keep the current handlers
    * @param level log level
    */
   public static void configureJavaUtilLogging(String logFile, java.util.logging.Level level) {

      // The empty name selects the java.util.logging root logger.
      String JAVA_LOGGING_ROOT_LOGGER_NAME = "";
      java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
      java.util.logging.Logger rootLogger = logManager.getLogger(JAVA_LOGGING_ROOT_LOGGER_NAME);

      if (logFile != null) {
         try {
            // The handler is created before existing handlers are removed, so if the file cannot
            // be opened the root logger keeps its current handlers and only a warning is logged.
            java.util.logging.Handler fileHandler = new java.util.logging.FileHandler(logFile);
            fileHandler.setFormatter(new java.util.logging.SimpleFormatter());
            for (java.util.logging.Handler handler : rootLogger.getHandlers()) {
               rootLogger.removeHandler(handler);
               handler.close();
            }
            rootLogger.addHandler(fileHandler);
         } catch (Exception e) {
            rootLogger.warning("Unable to set FileHandler for java.util.logging root logger"
                              + e.getMessage());
         }
      }
      // The level is applied even when no file is given or setting up the file handler failed.
      rootLogger.setLevel(level);
   }

   /**
    * Configures the CONSOLE logger and sets the given log level. The conversion
    * pattern is hardcoded in this case.
    *
    * @param level log level
    * @throws ConfigurationException
    */
   public static void configureLog4j(String level) throws ConfigurationException {
      configureLog4j(level, "%-5p %d{MM/dd HH:mm:ss} %-20.40c: %t %x %m%n");
   }

   /**
    *  Configures the CONSOLE logger and for the given log level and conversion pattern
    *
    * @param level log level
    * @param conversionPattern layout conversion pattern
    * @throws ConfigurationException
    */
   public static void configureLog4j(String level, String conversionPattern) throws ConfigurationException {
      // Both level and conversion pattern are always passed; the console configuration is replaced
      // with exactly these two attributes.
      Map<ConfigAttributes, String> configProperties = new HashMap<ConfigAttributes, String>(2);
      configProperties.put(ConfigAttributes.LOGGER_LEVEL, level);
      configProperties.put(ConfigAttributes.CONVERSION_PATTERN, conversionPattern);
      LoggerConfigMgr.configure(ConfigType.CONSOLE, configProperties);
   }

}
