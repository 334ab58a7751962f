/*
 * Stand-in for the maker's commonutils module, which no registry serves: only the members this
 * library calls, handing on to the JDK's security classes.
 */
package com.vmware.vdi.commonutils;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Factory methods for JCA objects.
 */
public class JCA {

   private JCA() {
   }

   /**
    * @param type keystore type, e.g. "JKS"
    * @return a new, not yet loaded keystore of the given type
    * @throws KeyStoreException if no provider offers the type
    */
   public static KeyStore newKeyStore(String type) throws KeyStoreException {
      return KeyStore.getInstance(type);
   }

   /**
    * @param algorithm key algorithm, e.g. "RSA"
    * @return a new keypair generator for the algorithm
    * @throws NoSuchAlgorithmException if no provider offers the algorithm
    */
   public static KeyPairGenerator newKeyPairGenerator(String algorithm)
   throws NoSuchAlgorithmException {
      return KeyPairGenerator.getInstance(algorithm);
   }

   /**
    * @return a new secure random number generator
    */
   public static SecureRandom newSecureRandom() {
      return new SecureRandom();
   }
}
