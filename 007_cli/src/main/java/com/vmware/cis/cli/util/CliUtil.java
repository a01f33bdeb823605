/*
 * Static helpers shared by the CLI commands, built around one process-wide property table.
 * loadProps merges a UTF-8 properties file into it, setProp adds entries, storeProps writes it
 * out, and getProp reads system properties before the table, so files must be loaded before
 * lookups can see their values. getPropWithEnv, getIntProp and getEnumProp add an environment
 * fallback, a default and type parsing. The remaining helpers walk exception cause chains to
 * classify connection failures and to build diagnostic text.
 */
package com.vmware.cis.cli.util;

import com.vmware.cis.cli.exception.InvalidPropertyException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.ProtocolException;
import com.vmware.vim.vmomi.client.exception.VlsiCertificateException;
import com.vmware.vim.vmomi.core.exception.CertificateValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * General CLI utilities
 */
public class CliUtil
{
    /**
     * Shared by every caller in the JVM; repeated loadProps calls accumulate here, and a later
     * file replaces values for the same keys.
     */
    private static final Properties _props = new Properties();
    private static final Map<String, String> _envs = System.getenv();

    /** Load a properties file */
    public static void loadProps(String file) throws Exception
    {
        Reader input = null;
        try {
            // A UTF-8 reader is passed because Properties.load on a raw byte stream would decode
            // as ISO-8859-1.
            input = new
                InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8); // create using stream
            _props.load(input);
        } finally {
            // Runs even when opening or parsing fails; if the stream was never created input is
            // still null, which closeQuietly ignores, and the original exception reaches the
            // caller.
            IOUtils.closeQuietly(input);
        }
    }

    public static void storeProps(String file)
        throws FileNotFoundException, IOException
    {
        Writer output = null;
        try {
            output = new OutputStreamWriter(new FileOutputStream(file),
                StandardCharsets.UTF_8);
            // Writes only loaded and set entries, never system properties or environment values,
            // replacing the file's previous content.
            _props.store(output, null);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Return property from either the system property list or the properties we
     * loaded. System properties take precedence.
     */
    public static String getProp(String prop)
    {
        String ret = null;

        try {
            // System.getProperty throws for an empty key and may throw under a security manager;
            // such failures are swallowed so the lookup falls through to the loaded table.
            ret = System.getProperty(prop);
        } catch (Exception e) {
        }

        if (ret == null) {
            ret = _props.getProperty(prop);
        }
        return ret;
    }

    /**
     * Set the given property. Does not override System property of the same
     * name since the setProp becomes a no-op at that point essentially (getProp
     * still returns the System property).
     */
    public static void setProp(String prop, String value)
    {
        _props.setProperty(prop, value);
    }

    /**
     * Return property from either the system property list or the properties we
     * loaded. System properties take precedence.
     */
    public static String getProp(String prop, String dfault)
    {
        String ret = getProp(prop);
        // For example, getProp with key cm.conn.interval and default 15, with neither a system
        // property nor a loaded entry, returns 15; the environment is not consulted here.
        return (ret != null) ? ret : dfault;
    }

    // fallback to environment variables
    public static String getPropWithEnv(String prop, String dfault)
    {
        // Order is system property, loaded table, environment variable of exactly the same name,
        // then dfault; for cm.url set only in the environment, the first two give null and the
        // environment value wins.
        String value = getProp(prop);

        if (value == null) {
            value = getEnv(prop);
        }

        if (value == null) {
            value = dfault;
        }

        return value;
    }

    /**
     * @return password from the specified file
     */
    public static String getPassword(String passfile, String property)
    {
        if (null == passfile)
            return null;

        File file = new File(passfile);
        Reader fileStream = null;
        // password starts as the very passfile reference and serves as a marker: still being that
        // reference after the properties attempt means no value was found.
        String password = passfile;

        try {
            // plain text or property file?
            fileStream = new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8); // create using stream
            // This local table shadows the static _props, so the password file's entries never
            // enter the shared store.
            Properties _props = new Properties();
            _props.load(fileStream);

            // A missing key returns the passfile reference itself; a stored value is a different
            // String object even when its text equals the path, which is why the later check uses
            // == rather than equals.
            password = _props.getProperty(property, passfile);
        } catch (Exception ignore) {
        } finally {
            IOUtils.closeQuietly(fileStream);
        }

        // Reached when the key is missing or the file could not be read. A plain file holding only
        // secret parses as a property named secret with an empty value, so the lookup misses and
        // the trimmed file content becomes the password.
        if (password == passfile) {
            try {
                password = FileUtils.readFileToString(file, "UTF-8").trim();
            } catch (Exception ignore) {
            }
        }

        // If both reads fail, for instance for a nonexistent file, the passfile string itself is
        // returned, not null.
        return password;
    }

    /** @return int from property. */
    public static int getIntProp(String propName, int propDefault)
        throws InvalidPropertyException
    {
        String propValue = getPropWithEnv(propName, null);

        if (propValue == null) {
            return propDefault;
        }

        try {
            // A present but unparseable value, such as 5min or a number with surrounding spaces,
            // throws instead of falling back to propDefault.
            return Integer.valueOf(propValue);
        } catch (Exception e) {
            String msg =
                String.format("Failed to parse property value as int; "
                    + "prop:%s, val:%s, default:%d", propName, propValue,
                    propDefault);
            throw new InvalidPropertyException(msg, e);
        }
    }

    /** @return enum from property name. */
    public static <E extends Enum<E>> E getEnumProp(Class<E> klass,
        String propName, E propDefault) throws InvalidPropertyException
    {
        String propValue =
            getPropWithEnv(propName, null);

        if (propValue == null) {
            return propDefault;
        }

        try {
            // Enum.valueOf needs the exact constant name, case included, so a differently cased
            // value is reported as InvalidPropertyException.
            return Enum.valueOf(klass, propValue);
        } catch (Exception e) {
            String msg =
                String.format("Failed to parse property value as %s; "
                    + "prop:%s, val:%s, default:%s", klass, propName, propValue,
                    propDefault);
            throw new InvalidPropertyException(msg, e);
        }
    }

    private static String getEnv(String name)
    {
        return _envs.get(name);
    }

    /**
     * Search the chain of exception causes for a particular exception type.
     */
    public static <T> T findCause(Throwable leaf, Class<T> klass)
    {
        // The walk starts at leaf itself and returns the first match heading toward the root
        // cause; getCause returns null for a self-referencing cause, which ends the loop.
        for (Throwable t = leaf; t != null; t = t.getCause()) {
            if (klass.isInstance(t)) {
                /*
                 * noinspection unchecked,unchecked
                 */
                return (T) t;
            }
        }
        return null;
    }

    /**
     * Distill whether the given exception looks like a connection error (e.g.
     * service not yet up, bad keystore, bad credentials, etc).
     */
    public static boolean isConnectionException(Throwable e)
    {
        // A set of exception heuristics for connection errors.
        if (findCause(e, UnexpectedStatusCodeException.class) != null) {
            return true;
        }
        if (findCause(e, ConnectionException.class) != null) {
            return true;
        }
        // An SSLHandshakeException is itself an SSLException, so a ProtocolException wrapping a
        // handshake failure is rejected here but still returns true at the handshake check below.
        if (findCause(e, ProtocolException.class) != null
            && findCause(e, SSLException.class) == null) {
            return true;
        }
        if (findCause(e, ConnectException.class) != null) {
            return true;
        }
        if (findCause(e, SSLHandshakeException.class) != null) {
            return true;
        }
        if (findCause(e, ServerCommunicationException.class) != null) {
            return true;
        }
        return false;
    }

    /**
     * Create a string describing an exception in a verbose manner, including
     * trust store info.
     *
     * @param failureText
     *            Informative string describing general failure
     */
    public static String formatExceptionInfo(String failureText, URI uri,
        KeyStore trustStore, Exception e)
    {

        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s; uri:%s [%s]", failureText, uri, e));
        // Trust store and certificate details are added only for chains containing an SSLException
        // or CertificateException, so other failures stay one line.
        if (findCause(e, SSLException.class) != null
            || findCause(e, CertificateException.class) != null) {
            sb.append("\n");
            sb.append(formaTrustStoreInfo(trustStore));
            // CertificateValidationException is preferred when both certificate exception types
            // are present, so at most one chain description is appended.
            if (findCause(e, CertificateValidationException.class) != null) {
                CertificateValidationException cause =
                    findCause(e, CertificateValidationException.class);
                sb.append(formatCertChainInfo(cause.getCertificateChain(),
                    cause.getThumbprint(), cause.getIsTrusted()));
            } else if (findCause(e, VlsiCertificateException.class) != null) {
                VlsiCertificateException cause =
                    findCause(e, VlsiCertificateException.class);
                sb.append(formatCertChainInfo(cause.getCertificateChain(),
                    cause.getThumbprint(), cause.getIsTrusted()));
            }
        }

        return sb.toString();
    }

    private static String formaTrustStoreInfo(KeyStore ks)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Trust store:[\n");
        try {
            // A null or uninitialised trust store makes this throw; the exception is caught and
            // its text appended inside the brackets, so building the message does not fail on the
            // trust store.
            Enumeration<String> eAliases = ks.aliases();
            while (eAliases.hasMoreElements()) {
                String alias = eAliases.nextElement();
                Certificate cert = ks.getCertificate(alias);
                sb.append(String.format("Alias: %s\n", alias));
                sb.append(String.format("%s\n", cert));
            }
        } catch (Exception e) {
            sb.append(e);
        }

        sb.append("]\n");
        return sb.toString();
    }

    private static String formatCertChainInfo(X509Certificate[] chain,
        String thumbprint, boolean isTrusted)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Server certificate chain:\n");
        sb.append(String.format("Certificate[0]: %s\n",
            (chain != null && chain.length > 0 ? chain[0] : "<none>")));
        sb.append(String.format("Thumbprint: %s\n", thumbprint));
        sb.append(String.format("Trusted: %b\n", isTrusted));
        sb.append("\n");
        return sb.toString();
    }
}
