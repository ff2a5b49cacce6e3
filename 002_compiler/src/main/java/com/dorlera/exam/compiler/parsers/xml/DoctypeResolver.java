package com.dorlera.exam.compiler.parsers.xml;

import com.dorlera.exam.compiler.QTICompiler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of org.xml.sax.EntityResolver that handles pearsonvue.dtd files.
 */
public final class DoctypeResolver implements EntityResolver {
    /**
     * Only system ids ending in one of these three names are redirected. The ids are lower-cased
     * before the match, so these names must stay lower-case.
     */
    private String full = "pearsonvue_full.dtd";
    private String desktop = "pearsonvue_desktop.dtd";
    private String web = "pearsonvue_web.dtd";

    private static final Category LOG = Logger.getLogger(DoctypeResolver.class);
    private List<QTICompiler.PossibleSchema> schemas;
    /**
     * Chosen again on each matching resolveEntity call and read later by getSchemasURL, so it must
     * be assigned before that call.
     */
    private String dTD;
    private String dTDFolder;

    /**
     * Creates a new DoctypeResolver.
     *
     * @param schemas  - PossibleSchema of the User Interface platform of the exam content
     * @param dTDFolder - String containing the DTD folder
     */
    public DoctypeResolver(List<QTICompiler.PossibleSchema> schemas, String dTDFolder) {
        this.schemas = schemas;
        this.dTDFolder = dTDFolder;
    }

    /**
     * Parameters:
     * publicId the public identifer of the external entity being referenced, or null if none was supplied systemId the system identifier of the external entity being referenced
     * Returns:
     * an InputSource object describing the new input source, or null to request that the parser open a regular URI connection to the system identifier.
     * Throws:
     * SAXException a wrapper for any exception thrown by this method.
     * IOException An IO exception from the parser, possibly from a byte stream or character stream supplied by the application.
     */
    @Override
    public InputSource resolveEntity(String publicId, final String systemId) throws SAXException, IOException {
        if (systemId == null) {
            return null;
        }
        //Copy to a new variable to reassign
        String sanitizedSystemId = systemId;
        // Any other system id is handed back to the parser as its own InputSource.
        if (sanitizedSystemId.toLowerCase().endsWith(this.desktop) ||
            sanitizedSystemId.toLowerCase().endsWith(this.full) ||
            sanitizedSystemId.toLowerCase().endsWith(this.web)) {
            // The ZFA schema always selects the web DTD, and every other schema list selects the
            // full DTD, whichever of the three the document declared. The desktop name is matched
            // here but never chosen.
            if (this.schemas.contains(QTICompiler.PossibleSchema.ZFA)) {
                this.dTD = this.web;
            } else {
                this.dTD = this.full;
            }
        } else {
            return new InputSource(sanitizedSystemId);
        }

        // On non-Windows hosts, backslashes become slashes and spaces become %20, so the id
        // compares the same way as the URL path built below.
        if (!System.getProperty("os.name").startsWith("Win")) {
            //Replace any backslashes that may have been in url. pc systems are ok with forward slashes
            sanitizedSystemId = sanitizedSystemId.replaceAll("[\\\\]", "/").replaceAll(" ", "%20");
        }

        // Both paths are normalised only to compare them for the log message. The returned source
        // always points at schemaUrl.
        String path = makePrintable(sanitizedSystemId);
        URL schemaUrl = getSchemasURL();
        String newPath = makePrintable(schemaUrl.getPath());
        if (!sanitizedSystemId.toLowerCase().endsWith(this.dTD)) {
            LOG.warn("DOCTYPE declared does not match validation requested");
        }
        if (!path.equalsIgnoreCase(newPath)) {
            LOG.info("The DOCTYPE system path does not match \"" + newPath + '"');
        }
        String uri;
        try {
            uri = schemaUrl.toURI().toString();
        } catch (URISyntaxException e) {
            throw new RuntimeException("Unable to locate " + this.dTD, e);
        }
        return new InputSource(uri);
    }

    private URL getSchemasURL() throws MalformedURLException {
        String dtdSchemaURLStr;
        String compilerHome = System.getenv("COMPILER_HOME");
        if (compilerHome != null) {
            if (!compilerHome.endsWith(File.separator)) {
                compilerHome += File.separator;
            }
            compilerHome += "lib" + this.dTDFolder;
            if (!compilerHome.endsWith(File.separator)) {
                compilerHome += File.separator;
            }
            compilerHome = "file:///" + compilerHome + this.dTD;
            compilerHome = compilerHome.replaceAll("\\\\", "/");
            compilerHome = compilerHome.replaceAll(" ", "%20");
            dtdSchemaURLStr = compilerHome;
            LOG.debug("Using DTD/Schema path of:  " + dtdSchemaURLStr);
            return new URL(compilerHome);
        } else {

            // Without COMPILER_HOME, the DTD is looked up on the context class path. The leading
            // slash is stripped because class loader resource names are not rooted. A missing
            // resource is reported as a RuntimeException, never as null.
            String resourceLoc = this.dTDFolder + File.separator + dTD;
            resourceLoc = resourceLoc.replace("\\", "/");
            if(resourceLoc.startsWith("/")) {
                resourceLoc = resourceLoc.substring(1);
            }

            URL dtdUrl = Thread.currentThread().getContextClassLoader().getResource(resourceLoc);

            if(dtdUrl == null) {
                throw new RuntimeException("Unable to locate " + this.dTD);
            }

            return dtdUrl;
        }
    }


    /**
     * Drops the first character, collapses "//", turns slashes into backslashes and decodes %20.
     * For example, "/C:/a%20b/x.dtd" becomes "C:\a b\x.dtd". An empty string throws.
     */
    private static String makePrintable(final String path) {
        String output = path;
        output = output.substring(1, output.length());
        output = output.replaceAll("//", "/");
        output = output.replaceAll("/", "\\\\");
        output = output.replaceAll("%20", " ");
        return output;
    }
}
