/*
 * Builds a Tomcat JDBC pool data source from a JNDI reference whose username, password and URL
 * come from a separate properties file rather than from the reference. getObjectInstance checks
 * the reference type and copies the standard pool attributes. It then finds the credentials file
 * through getFromEnvironment and buildPath and loads it with loadCredentials. Finally it reads the
 * connection values through the getRequired helpers, decrypting the username and password with
 * AESEncryptor, and passes everything to the inherited createDataSource.
 */
package com.dorlera.exam.web.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.jetbrains.annotations.Nullable;

public class EncryptedDataSourceFactory extends DataSourceFactory {
    protected static final Category LOG = Logger.getLogger(EncryptedDataSourceFactory.class);

    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Joins directory and file name with the platform separator, adding one only when it is
     * missing; with "/" as separator, "conf" and "db.properties" give "conf/db.properties", and
     * "conf/" gives the same result.
     */
    private static String buildPath(String credentialsFileHome, String credentialsFile) {
        final StringBuilder s = new StringBuilder(credentialsFileHome);

        if (!credentialsFileHome.endsWith(FILE_SEPARATOR))
            s.append(FILE_SEPARATOR);

        s.append(credentialsFile);

        return s.toString();
    }

    @Nullable
    private static String getFromEnvironment(final String name) {
        if (name == null) {
            return null;
        }

        // we get the name the InitialContext plus "env" as the envBaseCTX
        // example usage:
        // name: "customExamCenterKey"
        // envBaseCTX: "java:comp/env"
        // looks for "java:comp/env/customExamCenterKey"
        // falls back to the process environment if the lookup fails

        String property = "";
        try {
            Context envBaseCTX = (Context) new InitialContext().lookup("java:comp/env");
            Object object = envBaseCTX.lookup(name);
            if (object != null) {
                property = object.toString();
            }

        } catch (Exception ignored) {
            // Any exception from either lookup, such as a missing java:comp/env context outside a
            // container, switches to System.getenv, which returns null for an unset variable.
            property = System.getenv(name);
        }
        return property;
    }

    @Override
    public Object getObjectInstance(final Object obj, final Name name, final Context nameCtx, final Hashtable<?, ?> environment)
            throws Exception {
        // A null or non-Reference object returns null, which the JNDI ObjectFactory contract
        // treats as this factory being unable to create the object.
        if ((obj != null) && (obj instanceof Reference)) {
            final Reference ref = (Reference) obj;

            // check to see if the class name matches
            boolean XA = false;
            boolean ok = false;

            if ("javax.sql.DataSource".equals(ref.getClassName())) {
                ok = true;
            }

            // Only javax.sql.XADataSource sets the XA flag, which is later passed to
            // createDataSource.
            if ("javax.sql.XADataSource".equals(ref.getClassName())) {
                ok = true;
                XA = true;
            }

            // The Tomcat pool class name itself is also accepted as a valid type.
            if (DataSource.class.getName().equals(ref.getClassName())) {
                ok = true;
            }

            if (!ok) {
                LOG.warn(ref.getClassName() + " is not a valid class name/type for this JNDI factory.");
                return null;
            }

            final Properties properties = new Properties();
            // ALL_PROPERTIES is inherited from DataSourceFactory; attributes absent from the
            // reference are simply not set.
            for (final String propertyName : ALL_PROPERTIES) {
                final RefAddr ra = ref.get(propertyName);
                if (ra != null) {
                    final String propertyValue = ra.getContent().toString();
                    properties.setProperty(propertyName, propertyValue);
                }
            }

            // The credentialsFileHome attribute names an environment entry or variable that holds
            // the directory, not the directory itself, while credentialsFile is used as given.
            final String credentialsFileHome = getFromEnvironment(getRequiredProperty(ref, "credentialsFileHome"));
            final String credentialsFile = getRequiredProperty(ref, "credentialsFile");
            final String credentialsFilePath = buildPath(credentialsFileHome, credentialsFile);

            final Properties credentials = loadCredentials(credentialsFilePath);

            // Each attribute names a key in the credentials file, and the value stored under that
            // key is what gets used.
            final String username = getRequiredEncryptedProperty(ref, credentials, "usernameProperty");
            final String password = getRequiredEncryptedProperty(ref, credentials, "passwordProperty");
            final String url = getRequiredProperty(ref, credentials, "urlProperty");

            // These are set after the copy loop, so they overwrite any username, password or url
            // attributes given on the reference.
            properties.setProperty("username", username);
            properties.setProperty("password", password);
            properties.setProperty("url", url);

            return createDataSource(properties, nameCtx, XA);
        }

        return null;
    }

    /**
     * For example, usernameProperty="db.user" reads credentials key "db.user" and decrypts its
     * value; a missing attribute or key throws RuntimeException and aborts creation.
     */
    private static String getRequiredEncryptedProperty(final Reference ref, final Properties credentials, final String propertyName) throws Exception {
        final String property = getRequiredProperty(ref, propertyName);
        final String encryptedValue = credentials.getProperty(property);

        if (encryptedValue == null) {
            throw new RuntimeException("No value found for " + propertyName);
        }

        return AESEncryptor.decrypt(encryptedValue);
    }

    private static String getRequiredProperty(final Reference ref, final String property) {
        final RefAddr ra = ref.get(property);
        if (ra == null) {
            throw new RuntimeException("Property [" + property + "] was not specified.");
        }
        return ra.getContent().toString();
    }

    /**
     * Performs the same two-step lookup as the encrypted variant but returns the stored value
     * unchanged; it is used for the URL.
     */
    private static String getRequiredProperty(final Reference ref, final Properties properties, final String propertyName) {
        final String property = getRequiredProperty(ref, propertyName);
        final String value = properties.getProperty(property);

        if (value == null) {
            throw new RuntimeException("No value found for " + propertyName);
        }

        return value;
    }

    /**
     * try-with-resources closes the stream; a read failure is printed and rethrown, so
     * getObjectInstance fails instead of building a pool without credentials.
     */
    private static Properties loadCredentials(final String credentialsFilePath) throws IOException {
        final Properties credentials = new Properties();

        try (final FileInputStream in = new FileInputStream(credentialsFilePath)) {
            credentials.load(in);
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }

        return credentials;
    }
}
