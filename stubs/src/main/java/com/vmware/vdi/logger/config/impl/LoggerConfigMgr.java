/*
 * Stand-in for the maker's logger module, which no registry serves: only the members this
 * library calls, handing on to log4j 1.2 (reload4j).
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigType;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * Applies logger configurations to the log4j root logger.
 */
public class LoggerConfigMgr {

   /**
    * Name of the console appender; log4j.properties uses it too, so each configuration replaces
    * the previous one.
    */
   private static final String CONSOLE_APPENDER = "CONSOLE";

   private LoggerConfigMgr() {
   }

   /**
    * Makes the root logger write to the console through one appender with the given conversion
    * pattern, at the given level and above. CONSOLE is the only type.
    *
    * @param type the kind of configuration
    * @param config the level name and conversion pattern
    * @throws ConfigurationException if log4j does not know the level name
    */
   public static void configure(ConfigType type, Map<ConfigAttributes, String> config)
   throws ConfigurationException {
      String levelName = config.get(ConfigAttributes.LOGGER_LEVEL);
      Level level = Level.toLevel(levelName, null);
      if (level == null) {
         throw new ConfigurationException("Unknown logger level: " + levelName);
      }
      ConsoleAppender appender =
         new ConsoleAppender(new PatternLayout(config.get(ConfigAttributes.CONVERSION_PATTERN)));
      appender.setName(CONSOLE_APPENDER);

      org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
      root.removeAppender(CONSOLE_APPENDER);
      root.addAppender(appender);
      root.setLevel(level);
   }
}
