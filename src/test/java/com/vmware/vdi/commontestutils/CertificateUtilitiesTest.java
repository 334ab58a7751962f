/*
 * Checks CertificateUtilities end to end: key pair and self-signed certificate generation, DER and
 * PEM file round trips, keystore entries and the SHA-1 thumbprint. One RSA key pair is made before
 * any test and shared by all of them. The main test captures System.out so it can read what main
 * logs, then reads back the certificate file that main writes.
 */
package com.vmware.vdi.commontestutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CertificateUtilitiesTest {

   /**
    * The long literal keeps every product in long arithmetic: 100 * DAY_MILLIS is 8,640,000,000,
    * which would overflow an int.
    */
   private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

   private static KeyPair keyPair;

   @TempDir
   Path dir;

   @BeforeAll
   static void makeKeyPair() throws Exception {
      keyPair = CertificateUtilities.generateKeypair();
   }

   @Test
   void mainWritesCertificateAndLogsEachStep() throws Exception {
      // main is expected to write here, so any file left by an earlier run is deleted first;
      // otherwise the read below could pass without this run writing anything.
      Path file = Paths.get("c:\\certfile.der");
      Files.deleteIfExists(file);
      PrintStream console = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         // The test redirects the stream before configuring log4j, so the new console appender
         // writes into the buffer rather than the real console.
         System.setOut(new PrintStream(out, true));
         // The pattern keeps only the message and a line break, so the asserted text is the bare
         // log messages.
         LoggingUtil.configureLog4j("INFO", "%m%n");
         CertificateUtilities.main(new String[0]);
      } finally {
         System.setOut(console);
         // This runs after System.out is restored, so the console appender points back at the real
         // console and later tests see normal logging.
         LoggingUtil.configureLog4j("INFO");
      }
      String log = out.toString();
      assertTrue(log.contains("adding to keystore...\n...done!"), log);
      assertFalse(log.contains("failed"), log);

      X509Certificate cert = CertificateUtilities.readCertificateFromFile(file);
      assertEquals("CN=PodEndpoint/testpod/podsim1", cert.getSubjectX500Principal().getName());
      // main's certificate must be valid for exactly 100 days, which is 8,640,000,000 ms between
      // notBefore and notAfter.
      assertEquals(100 * DAY_MILLIS, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
   }

   @Test
   void generatesSelfSignedCertificate() throws Exception {
      long before = System.currentTimeMillis();
      X509Certificate cert =
         CertificateUtilities.generateCertificate("cn=Test,o=Org", keyPair, 3, "SHA256withRSA");

      // The lower-case "cn=Test,o=Org" comes back from getName() in RFC 2253 form, with upper-case
      // attribute keys.
      assertEquals("CN=Test,O=Org", cert.getSubjectX500Principal().getName());
      // Issuer equal to subject shows the certificate is self-signed.
      assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
      // notBefore must be the current time, within a five-second margin.
      assertTrue(Math.abs(cert.getNotBefore().getTime() - before) < 5000);
      assertEquals(3 * DAY_MILLIS, cert.getNotAfter().getTime() - cert.getNotBefore().getTime());
      assertEquals("SHA256withRSA", cert.getSigAlgName());
      // verify throws if the signature was not made with the matching private key.
      cert.verify(keyPair.getPublic());

      // An unknown signature algorithm name must surface as a GeneralSecurityException.
      assertThrows(GeneralSecurityException.class, () ->
         CertificateUtilities.generateCertificate("cn=Test", keyPair, 3, "NoSuchWithRSA"));
   }

   @Test
   void writesAndReadsCertificateFile() throws Exception {
      X509Certificate cert = CertificateUtilities.generateCertificate("cn=File", keyPair, 1, "SHA256withRSA");
      Path file = dir.resolve("cert.der");
      CertificateUtilities.writeCertificateToFile(cert, file);
      // X509Certificate equality compares encoded bytes, so the file round trip must keep the DER
      // unchanged.
      assertEquals(cert, CertificateUtilities.readCertificateFromFile(file));
   }

   @Test
   void readsLastPemCertificateAndNullWithoutOne() throws Exception {
      X509Certificate first = CertificateUtilities.generateCertificate("cn=First", keyPair, 1, "SHA256withRSA");
      X509Certificate last = CertificateUtilities.generateCertificate("cn=Last", keyPair, 1, "SHA256withRSA");
      Path file = dir.resolve("certs.pem");
      // With two concatenated PEM blocks, reading must return the last one.
      Files.writeString(file, pem(first) + pem(last));
      assertEquals(last, CertificateUtilities.readCertificateFromFile(file));

      // Empty or non-certificate content yields null, not an exception.
      Files.writeString(file, "");
      assertNull(CertificateUtilities.readCertificateFromFile(file));
      Files.writeString(file, "not a certificate");
      assertNull(CertificateUtilities.readCertificateFromFile(file));
   }

   @Test
   void keystoreHoldsKeyAndCertificateWithThumbprint() throws Exception {
      X509Certificate cert = CertificateUtilities.generateCertificate("cn=Store", keyPair, 1, "SHA256withRSA");
      KeyStore ks = CertificateUtilities.addCertificateToKeystore(keyPair, cert);

      // The keystore is JKS and holds the key and certificate under alias "mykey", with key
      // password "password".
      assertEquals("JKS", ks.getType());
      assertEquals(cert, ks.getCertificate("mykey"));
      assertEquals(keyPair.getPrivate(), ks.getKey("mykey", "password".toCharArray()));

      // The thumbprint is the SHA-1 of the DER encoding, as upper-case hex pairs joined by colons.
      byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
      assertEquals(HexFormat.ofDelimiter(":").withUpperCase().formatHex(sha1),
                   CertificateUtilities.generateCertificateThumbprint(ks).toString());
   }

   /**
    * Builds a PEM block with 64-character base64 lines, as readCertificateFromFile expects to
    * parse.
    */
   private static String pem(X509Certificate cert) throws Exception {
      return "-----BEGIN CERTIFICATE-----\n"
         + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
         + "\n-----END CERTIFICATE-----\n";
   }
}
