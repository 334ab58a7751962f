/*
 * Stand-in for the maker's logger module, which no registry serves: only the members this
 * library calls.
 */
package com.vmware.vdi.logger.config;

/**
 * Thrown when a logger configuration cannot be applied.
 */
public class ConfigurationException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * @param message what is wrong with the configuration
    */
   public ConfigurationException(String message) {
      super(message);
   }
}
