/*
 * Checks that EncryptedDataSourceFactory reads a properties file of credentials and decrypts the
 * user and password with AESEncryptor. It must return a Tomcat JDBC pool that connects to an
 * in-memory H2 database. The credentials directory is found through JNDI, served by the nested
 * Environment factory, and the AES key through a system property. Both system properties are
 * cleared after each test.
 */
package com.dorlera.exam.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.InitialContextFactory;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedDataSourceFactoryTest {

    /**
     * JNDI whose java:comp/env holds the credentials directory under every name.
     */
    public static final class Environment implements InitialContextFactory {
        /**
         * Set by the test before the factory runs. It is static because JNDI creates the factory
         * itself from its class name.
         */
        static String credentialsHome;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // The proxy answers a lookup of java:comp/env with itself, so a further lookup reaches
            // it again, and any other name with the credentials directory. Every other Context
            // method returns null.
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> "lookup".equals(method.getName())
                    ? ("java:comp/env".equals(args[0]) ? proxy : credentialsHome) : null);
        }
    }

    @TempDir
    Path directory;

    @AfterEach
    void clearSettings() {
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty(AESEncryptor.KEY_PROPERTY);
    }

    @Test
    void buildsAPoolFromEncryptedCredentialsAndRefusesOtherTypes() throws Exception {
        // The key is 16 ASCII bytes, Base64-encoded, which is the AES-128 key length.
        System.setProperty(AESEncryptor.KEY_PROPERTY, Base64.getEncoder().encodeToString("0123456789abcdef".getBytes("US-ASCII")));
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Environment.class.getName());
        Environment.credentialsHome = directory.toString();

        final Properties credentials = new Properties();
        credentials.setProperty("db.user", AESEncryptor.encrypt("sa"));
        credentials.setProperty("db.password", AESEncryptor.encrypt("secret"));
        // Only the user and password are encrypted, while the URL is stored as plain text.
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive while no connection is open.
        credentials.setProperty("db.url", "jdbc:h2:mem:credentials;DB_CLOSE_DELAY=-1");
        try (OutputStream out = new FileOutputStream(new File(directory.toFile(), "db.properties"))) {
            credentials.store(out, null);
        }

        final Reference reference = new Reference("javax.sql.DataSource");
        reference.add(new StringRefAddr("driverClassName", "org.h2.Driver"));
        // The home is given as the JNDI name CREDENTIALS_HOME, which the Environment proxy
        // resolves to the temporary directory.
        reference.add(new StringRefAddr("credentialsFileHome", "CREDENTIALS_HOME"));
        reference.add(new StringRefAddr("credentialsFile", "db.properties"));
        reference.add(new StringRefAddr("usernameProperty", "db.user"));
        reference.add(new StringRefAddr("passwordProperty", "db.password"));
        reference.add(new StringRefAddr("urlProperty", "db.url"));

        final DataSource pool = (DataSource) new EncryptedDataSourceFactory().getObjectInstance(reference, null, null, null);
        try (Connection connection = pool.getConnection(); ResultSet result = connection.createStatement().executeQuery("SELECT 6 * 7")) {
            result.next();
            assertEquals(42, result.getInt(1));
            // The pool's username is the decrypted value, not the stored ciphertext.
            assertEquals("sa", pool.getPoolProperties().getUsername());
        }
        finally {
            pool.close();
        }

        // A reference whose class name is java.lang.String gives null rather than a pool.
        assertNull(new EncryptedDataSourceFactory().getObjectInstance(new Reference("java.lang.String"), null, null, null));
    }
}
