package com.dorlera.exam.validation;

import com.dorlera.exam.core.script.ScriptType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.log4j.Logger;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.driver.ui.swing.text.FormattingControlWord;

/**
 * Class for traversing ContentNodes and verifying that the script type of each node is supported.
 */
public class ScriptTypeValidator implements AttributeContentValidator {
    private static final Logger LOG = Logger.getLogger(ScriptTypeValidator.class);

    /**
     * Read the script types from the text formatting stream. If a single unsupported type is encountered, the unsupported script type is recorded in a ContentNodeFault and added to given
     * collection of fault. Only the first unsupported script descriptor is recorded.
     */
    private static void readScriptDescriptors(@Nonnull final DataInputStream stream, @Nonnull final ContentNode node,
            @Nonnull final Collection<ContentNodeFault> faults) throws IOException {
        // The flag limits the fault to one per call. Reading still goes on to the end so that the
        // stream stays in step for the top-level loop.
        boolean faulted = false;
        // The stream holds a short count of groups. Each group is a run of control words, each
        // followed by its own value, and ends with END.
        for (int i = 0, count = stream.readShort(); i < count; i++) {
            //now read each individual doc style
            short cword = stream.readShort();
            while (cword != FormattingControlWord.END.asShort()) {
                final FormattingControlWord fcw = FormattingControlWord.fromShort(cword);
                if (fcw == FormattingControlWord.SCRIPT_TYPE) {
                    // A SCRIPT_TYPE value is a float version followed by a UTF string. Both must
                    // be read, or the next control word would be read from the wrong place.
                    stream.readFloat(); // Skip the version
                    final String type = stream.readUTF();
                    // Any type name other than JavaScript is reported, but only the first one is
                    // recorded.
                    if (!faulted && !ScriptType.JAVASCRIPT.nameEquals(type)) {
                        faults.add(new ContentNodeFault(node, String.format("Script type: \"%s\" is not supported ", type)));
                        faulted = true;
                    }
                } else {
                    fcw.readValue(stream); // Move the pointer
                }
                cword = stream.readShort();
            }
        }
    }

    /**
     * Reads a group of formatting control words and ignores every control word encountered until END is read. The last END is consumed.
     */
    private static void skipGroup(@Nonnull final DataInputStream stream) throws IOException {
        // This check is needed because the Nonnull annotation is not enforced at run time.
        if (stream == null) {
            throw new IllegalArgumentException("Null: stream");
        }

        for (int i = 0, count = stream.readShort(); i < count; i++) {
            //now read each individual doc style
            short cword = stream.readShort();
            while (cword != FormattingControlWord.END.asShort()) {
                final FormattingControlWord fcw = FormattingControlWord.fromShort(cword);
                fcw.readValue(stream); // Move the pointer
                cword = stream.readShort();
            }
        }
    }

    /**
     * Read to the end of a paragraph formatting. All subordinate groups are ignored.
     */
    private static void ignoreParagraphFormatting(@Nonnull final DataInputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("Null: stream");
        }

        for (int i = 0, count = stream.readShort(); i < count; i++) {
            //now read each individual doc style
            short cword = stream.readShort();
            // A TAB_SET value is itself a counted group, so it is skipped as a whole.
            // PARAGRAPH_FORMAT has no value read here, so only the next control word follows it.
            while (cword != FormattingControlWord.END.asShort()) {
                final FormattingControlWord fcw = FormattingControlWord.fromShort(cword);
                if (fcw == FormattingControlWord.TAB_SET) {
                    skipGroup(stream);
                } else if (fcw != FormattingControlWord.PARAGRAPH_FORMAT) {
                    FormattingControlWord.fromShort(cword).readValue(stream); // Move the pointer
                }
                cword = stream.readShort();
            }
        }
    }

    /**
     * Parse for unsupported script type information of formatting byte array and add it to the fault.
     *
     * @param node  node to be verified
     * @return list of faults identified. List will be empty if no faults were identified
     */
    @Nonnull
    @Override
    public List<ContentNodeFault> validate(@Nonnull final ContentNode node) {
        final List<ContentNodeFault> faults = new ArrayList<>();

        final byte[] formatting = (byte[]) node.getAttribute(AttributeKey.TEXT_FORMATTING);
        final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(formatting));

        try {
            // For a byte array stream, available() is the number of bytes left, so the loop stops
            // exactly at the end of the data.
            while (stream.available() > 0) {
                final short controlWord = stream.readShort();
                switch (FormattingControlWord.fromShort(controlWord)) {
                    case SCRIPT_DESCRIPTORS:
                        readScriptDescriptors(stream, node, faults);
                        break;
                    case PARAGRAPH_FORMATTING:
                        ignoreParagraphFormatting(stream);
                        break;
                    // A top-level END carries no value, so nothing more is read.
                    case END:
                        break;
                    // Any other top-level control word is treated as a counted group and skipped.
                    default:
                        skipGroup(stream);
                }
            }
        } catch (Exception ex) {
            // Any failure while reading, such as data that ends too early, adds one general fault.
            // Faults recorded before the failure are kept.
            LOG.error("Exception thrown when reading formatting byte array for node" + node, ex);
            faults.add(new ContentNodeFault(node,
                    "Unable to read text formatting information, please verify that the exam has been compiled for use in browser edition."));
        } finally {
            try {
                // Closing a byte array stream has nothing to release, so any failure is only
                // logged.
                stream.close();
            } catch (IOException ioe) {
                // Shouldn't be thrown anyway.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Exception occurred cleaning up formatting byte array reader for node: " + node, ioe);
                }
            }
        }
        return faults;
    }

}
