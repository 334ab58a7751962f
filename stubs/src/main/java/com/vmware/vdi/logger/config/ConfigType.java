/*
 * Stand-in for the maker's logger module, which no registry serves: only the members this
 * library calls.
 */
package com.vmware.vdi.logger.config;

/**
 * Kinds of logger configuration.
 */
public enum ConfigType {
   CONSOLE
}
