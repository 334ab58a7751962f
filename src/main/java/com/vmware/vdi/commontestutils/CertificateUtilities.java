package com.vmware.vdi.commontestutils;

import com.vmware.vdi.commonutils.JCA;
import com.vmware.vdi.commonutils.SslUtils;
import com.vmware.vdi.commonutils.Thumbprint;
import com.vmware.vdi.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateIssuerName;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateSubjectName;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Helper methods to generate a keypair, self-signed certificate, and keystore on the fly
 */
public class CertificateUtilities {

    private static Logger log = Logger.getLogger(CertificateUtilities.class);

    // Random ID - not important
    private static final String TEST_ID  = "cn=PodEndpoint/testpod/podsim1";

    public static final int CERT_VALIDITY_DAYS = 100;

    private static final int KEY_SIZE = 2048;

    private static final String KEYPAIR_ALGORITHM = "RSA";

    public static final String SIGNING_ALGORITHM = "SHA256withRSA";

    private static final String KEYSTORE_ALIAS = "mykey";

    public static final String KEYSTORE_PASSWORD = "password";

    /**
     * Computed in int arithmetic: 86,400,000 fits, so the constant itself does not overflow.
     */
    private static final long MILLISECS_IN_DAY = 1000 * 60 * 60 * 24;

    public static void main(String[] args) {
        try {
            log.info("generating keypair...");
            KeyPair kp = generateKeypair();

            log.info("generating certificate...");
            X509Certificate cert = generateCertificate(TEST_ID, kp, CERT_VALIDITY_DAYS, SIGNING_ALGORITHM);

            log.info("writing cert to file...");
            // Writes to a fixed absolute path; running this main needs write access there.
            Path path = Paths.get("c:\\certfile.der");
            writeCertificateToFile(cert, path);

            log.info("reading cert from file...");
            cert = readCertificateFromFile(path);

            log.info("adding to keystore...");
            addCertificateToKeystore(kp, cert);

        } catch (Exception e) {
            log.error("failed to generate certificate", e);
        } finally {
            log.info("...done!");
        }
    }

    /**
     * Read the certificate from the given file
     * @param path path to location to read the certificate from
     * @return the last certificate decoded from the file, or null if decoding fails
     * @throws IOException
     */
    public static X509Certificate readCertificateFromFile(Path path) throws IOException {
        byte[] data = Files.readAllBytes(path);

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e1) {
            log.error("Cannot construct x509 certificate factory");
            log.debug("Cannot construct x509 certificate factory", e1);
            return null;
        }
        X509Certificate cert = null;
        ByteArrayInputStream bas = new ByteArrayInputStream(data);
        BufferedInputStream bis = new BufferedInputStream(bas);
        try {
            // Loops while unread bytes remain, so a file holding several concatenated certificates
            // is fully decoded but only the last one is returned. An empty file leaves cert null.
            while (bis.available() > 0) {
                cert = (X509Certificate) cf.generateCertificate(bis);
                if (log.isTraceEnabled()) {
                    log.trace("Decoded certificate :" + cert.toString());
                }
            }
        } catch (CertificateException e) {
            log.error("Cannot construct x509 certificate: " + e);
            log.debug("Cannot construct x509 certificate", e);
            return null;
        } catch (IOException e) {
            log.error("Cannot construct x509 certificate: " + e);
            log.debug("Cannot construct x509 certificate", e);
            return null;
        } finally {
            // Closing an in-memory stream; a failure there is ignored so it cannot replace the
            // return value.
            try { bis.close(); } catch(Exception ex) {}
        }

        return cert;
    }

    /**
     * Write the given certificate to the given file
     * @param cert the certificate to write
     * @param path the path to the file to write to
     * @throws CertificateEncodingException
     * @throws IOException
     */
    public static void writeCertificateToFile(X509Certificate cert, Path path) throws CertificateEncodingException, IOException {
        byte [] ba = cert.getEncoded();
        Files.write(path, ba);
    }

    /**
     * Adds the given certificate to a new keystore, and returns a reference to the newly created keystore
     *
     * @param kp keypair to add to the keystore
     * @param cert cert to add to the keystore
     * @return reference to the newly create keystore
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     */
    public static KeyStore addCertificateToKeystore(KeyPair kp, X509Certificate cert) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        // The keystore is created empty in memory; loading with a null stream initialises it
        // without reading any file.
        KeyStore ks = JCA.newKeyStore("JKS");
        char [] pwd = null;
        ks.load(null, pwd);

        // The entry is stored under the fixed alias that generateCertificateThumbprint reads back,
        // so both methods must keep using KEYSTORE_ALIAS.
        ks.setKeyEntry(KEYSTORE_ALIAS,
                       kp.getPrivate(),
                       KEYSTORE_PASSWORD.toCharArray(),
                       new Certificate[] { cert });

        return ks;
    }

    /**
     * Generates a new keypair
     * @return the newly generated keypair
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair generateKeypair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyGen = JCA.newKeyPairGenerator(KEYPAIR_ALGORITHM);
        keyGen.initialize(KEY_SIZE, JCA.newSecureRandom());
        KeyPair keyPair = keyGen.generateKeyPair();
        return keyPair;
    }

    /***
     * Self-signs and generates a new certificate for the given keypair
     *
     * @param dn name to put on the certificate
     * @param pair keypair to generate the certificate for
     * @param days number of days for which the certificate should be valid
     * @param algorithm the signing algorithm to use, e.g. 'sha1WithRSA'
     * @return the self-signed certificate
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public static X509Certificate generateCertificate(String dn, KeyPair pair, int days, String algorithm) throws GeneralSecurityException, IOException {
      PrivateKey privkey = pair.getPrivate();
      X509CertInfo info = new X509CertInfo();
      Date from = new Date();
      // days * MILLISECS_IN_DAY is long arithmetic because the constant is long, so large day
      // counts do not wrap. Example: 100 days adds 8,640,000,000 ms to the current time.
      Date to = new Date(from.getTime() + days * MILLISECS_IN_DAY);
      CertificateValidity interval = new CertificateValidity(from, to);
      // A random 64-bit non-negative serial, so repeated calls do not produce certificates sharing
      // a serial number.
      BigInteger sn = new BigInteger(64, new SecureRandom());
      X500Name owner = new X500Name(dn);

      info.set(X509CertInfo.VALIDITY, interval);
      info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(sn));
      // The subject is first set through a CertificateSubjectName wrapper; if the X509CertInfo in
      // use rejects that with a CertificateException, the bare X500Name is set instead.
      try {
          info.set(X509CertInfo.SUBJECT, new CertificateSubjectName(owner));
      } catch (CertificateException e) {
          // Fall back to setting the subject name directly
          info.set(X509CertInfo.SUBJECT, owner);
      }
      try {
          // Issuer equals subject, which is what makes the certificate self-signed.
          info.set(X509CertInfo.ISSUER, new CertificateIssuerName(owner));
      } catch (CertificateException e) {
          // Fall back to setting the issuer name directly
          info.set(X509CertInfo.ISSUER, owner);
      }
      info.set(X509CertInfo.KEY, new CertificateX509Key(pair.getPublic()));
      info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
      // This algorithm id is only a placeholder needed to build the certificate; it is replaced
      // after the first signing with the one the signature actually used.
      AlgorithmId algo = AlgorithmId.get("MD5withRSA");
      info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(algo));

      // Create a new certificate and sign it
      X509CertImpl cert = new X509CertImpl(info);

      // The first signing exists only to learn the AlgorithmId matching the requested algorithm
      // string.
      cert.sign(privkey, algorithm);

      // Since the signature and the signature algorithm is set we need
      // to recreate the certificate to verify it
      algo = (AlgorithmId)cert.get(X509CertImpl.SIG_ALG);
      info.set(CertificateAlgorithmId.NAME + "." +
          CertificateAlgorithmId.ALGORITHM, algo);
      // The certificate is rebuilt and signed again because the info changed after the first
      // signing; without this the returned certificate would carry the placeholder algorithm in
      // its body.
      cert = new X509CertImpl(info);
      cert.sign(privkey, algorithm);

      return cert;
    }

    /**
     * @param keystore
     * @return the thumbprint of the certificate in the given keystore
     * @throws CertificateEncodingException
     * @throws KeyStoreException
     */
    public static Thumbprint generateCertificateThumbprint(KeyStore keystore) throws CertificateEncodingException, KeyStoreException {
        // Returns null for c when the keystore has no entry under KEYSTORE_ALIAS; how SslUtils
        // handles that is up to it.
        X509Certificate c = (X509Certificate)keystore.getCertificate(KEYSTORE_ALIAS);
        return SslUtils.generateThumbprint(c, Thumbprint.Algorithm.SHA_1);
    }
}
