/*
 * Stand-in for the maker's commonutils module, which no registry serves: only the members this
 * library calls.
 */
package com.vmware.vdi.commonutils;

import java.util.HexFormat;

/**
 * A certificate digest.
 */
public class Thumbprint {

   /**
    * Digest algorithms a thumbprint can be made with.
    */
   public enum Algorithm {
      SHA_1("SHA-1");

      final String digestName;

      Algorithm(String digestName) {
         this.digestName = digestName;
      }
   }

   private final byte[] digest;

   Thumbprint(byte[] digest) {
      this.digest = digest;
   }

   /**
    * @return the digest as upper-case hex pairs joined by colons, as keytool and openssl print it
    */
   @Override
   public String toString() {
      return HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest);
   }
}
