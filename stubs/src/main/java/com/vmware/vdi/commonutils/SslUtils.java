/*
 * Stand-in for the maker's commonutils module, which no registry serves: only the members this
 * library calls, handing on to the JDK's MessageDigest.
 */
package com.vmware.vdi.commonutils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers.
 */
public class SslUtils {

   private SslUtils() {
   }

   /**
    * @param cert the certificate
    * @param algorithm the digest algorithm
    * @return the digest of the certificate's encoded form
    * @throws CertificateEncodingException if the certificate cannot be encoded
    */
   public static Thumbprint generateThumbprint(X509Certificate cert, Thumbprint.Algorithm algorithm)
   throws CertificateEncodingException {
      try {
         MessageDigest md = MessageDigest.getInstance(algorithm.digestName);
         return new Thumbprint(md.digest(cert.getEncoded()));
      } catch (NoSuchAlgorithmException e) {
         // Every JDK provides the digests Thumbprint.Algorithm names
         throw new IllegalStateException(e);
      }
   }
}
