/*
 * Stand-in for the maker's logger module, which no registry serves: only the members this
 * library calls.
 */
package com.vmware.vdi.logger.config;

/**
 * Keys of a logger configuration.
 */
public enum ConfigAttributes {
   LOGGER_LEVEL,
   CONVERSION_PATTERN
}
