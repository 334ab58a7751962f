package com.vmware.vdi.commontestutils;

/**
 * Minimal logging interface used by the test utilities.
 */
public interface ILogger {
   /**
    * Implementations take plain message strings; no throwable overload is part of this contract.
    */
   void info(String msg);
   void error(String msg);
}
