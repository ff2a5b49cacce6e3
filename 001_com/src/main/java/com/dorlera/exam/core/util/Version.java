package com.dorlera.exam.core.util;

import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Equality, ordering and hashing use only major, minor and qualifier, so labels with different
 * delimiters can be equal.
 */
public final class Version implements Comparable<Version> {

    /**
     * Constructor.
     *
     * @param versionLabel The version
     * @throws NumberFormatException When the version label is malformed
     */
    public Version(String versionLabel) throws NumberFormatException {

        this(versionLabel, DEFAULT_DELIMITER);
    }

    public Version(String versionLabel, String delimiter) throws NumberFormatException {

        Validator.notEmpty("label", versionLabel);
        Validator.notEmpty("delimiter", delimiter);

        // Always yields exactly three numbers; convert throws otherwise, so get(0..2) cannot fail.
        List<Integer> numbers = convert(versionLabel, delimiter);

        this.major = numbers.get(0);
        this.minor = numbers.get(1);
        this.qualifier = numbers.get(2);
        // The label is kept as given and returned by toString; toCanonicalString always joins with
        // dots.
        this.label = versionLabel;
    }

    /**
     * Constructor.
     *
     * @param major     The major version
     * @param minor     The minor version
     * @param qualifier The qualifier
     */
    public Version(int major, int minor, int qualifier) {

        this.major = major;
        this.minor = minor;
        this.qualifier = qualifier;

        // Built labels always use ".", even when other versions were parsed with another
        // delimiter.
        this.label = major + DEFAULT_DELIMITER + minor + DEFAULT_DELIMITER + qualifier;
    }

    @Override
    public int compareTo(Version that) {

        int result = 0;

        // Same instance compares equal without reading fields.
        if (this != that) {
            result = major.compareTo(that.major);

            if (result == 0) {
                result = minor.compareTo(that.minor);
            }

            if (result == 0) {
                result = qualifier.compareTo(that.qualifier);
            }
        }

        return result;
    }

    private static List<Integer> convert(String versionLabel, String delimiter) throws NumberFormatException {

        // Delimiters are returned as tokens, so "1.2.3" yields 1 . 2 . 3. Each character of
        // delimiter is a separate delimiter.
        StringTokenizer tokenizer = new StringTokenizer(versionLabel, delimiter, true);

        int count = tokenizer.countTokens();

        if (count != 5) {
            throw new NumberFormatException(" Malformed version specification: `" + versionLabel + "`.");
        }

        List<Integer> result = new ArrayList<Integer>(count);

        boolean expectingNumber = true;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (expectingNumber) {
                // A delimiter in a number slot, as in "1..2.", fails here with
                // NumberFormatException.
                int piece = Integer.parseInt(token);

                // Zero is accepted; only negative numbers are rejected.
                if (piece < 0) {
                    throw new NumberFormatException("Malformed version specification: `" + piece + "`." + " Version number must be > 0.");
                }
                result.add(piece);
            }

            // Delimiter tokens are skipped by alternation, never checked.
            expectingNumber = !expectingNumber;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this)
            return true;

        if (!(obj instanceof Version))
            return false;

        // Consistent with compareTo, so equal versions also share a hashCode.
        return compareTo((Version)obj) == 0;
    }

    /**
     * Returns the major version.
     *
     * @return the major version
     */
    public int getMajor() {

        return major;
    }

    /**
     * Returns the minor version.
     *
     * @return the minor version.
     */
    public int getMinor() {

        return minor;
    }

    /**
     * Returns the qualifier.
     *
     * @return the qualifier.
     */
    public int getQualifier() {

        return qualifier;
    }

    /**
     * Returns the hashcode for this object.
     *
     * @return hashcode for this object.
     */
    @Override
    public int hashCode() {

        // Mixes the same three fields equals compares, keeping hashCode consistent with equals.
        int hash = 0x000E1E6F;

        hash = 37 * hash + major;
        hash = 37 * hash + minor;
        hash = 37 * hash + qualifier;

        return hash;
    }

    /**
     * Returns true if this version is compatable with the supplied version.  This means simply that
     * the two versions have the same major version number.
     *
     * @param version The version to check (not null)
     * @return true if this version is compatable with the supplied version
     */
    public boolean isCompatable(Version version) {
        Validator.notNull("version", version);
        return this.major.equals(version.major);
    }

    /**
     * Returns true if the version represented by this object is less than the version provided
     * as an argument.
     *
     * @param other the other version to compare to.
     * @return true if this version is less than the version provided.
     */
    public boolean lessThan(Version other) {

        // Returns false if the Argument's major version is
        // less than this major.

        if (other.getMajor() < major) {
            return false;
        }
        else if (other.getMajor() > major) {
            return true;
        }

        // After this point majors are identical and minors are checked.
        // Returns false if the Argument's minor version is
        // less than this minor.

        if (other.getMinor() < minor) {
            return false;
        }
        else if (other.getMinor() > minor) {
            return true;
        }

        // After this point the major and minor are identical so lessThan determined here.
        // Returns false if the Argument's qualifier version is
        // less than this qualifier.

        if (other.getQualifier() < qualifier) {
            return false;
        }
        else if (other.getQualifier() > qualifier) {
            return true;
        }

        // After this point minor, major and qualifier are identical
        // so lessThan is not true.

        return false;
    }

    /**
     * Factory method.
     *
     * @param versionLabel The version label
     *
     * @return The version OR Null.  It's possible to return a null when the versionLabel is empty.
     * @throws NumberFormatException When the version label is malformed.
     */
    public static Version makeVersion(String versionLabel) {
        return makeVersion(versionLabel, DEFAULT_DELIMITER);
    }

    /**
     * Factory method.
     *
     * @param versionLabel The version label
     *
     * @param delimiter The delimiter separating the versions (not null).
     *
     * @return The version OR Null.  It's possible to return a null when the versionLabel is empty.
     * @throws NumberFormatException When the version label is malformed.
     */
    public static Version makeVersion(String versionLabel, String delimiter) {

        Version result = null;

        // An empty label gives null instead of a constructed Version; a malformed one still
        // throws.
        if (!StringUtil.isEmpty(versionLabel)) {
            result = new Version(versionLabel, delimiter);
        }

        return result;
    }

    public String toCanonicalString() {

        StringBuilder result = new StringBuilder(10);

        result.append(major);
        result.append('.');
        result.append(minor);
        result.append('.');
        result.append(qualifier);

        return result.toString();
    }
    
    @Override
    public String toString() {
        return label;
    }

    private static final String DEFAULT_DELIMITER = ".";

    private final Integer major;
    private final Integer minor;
    private final Integer qualifier;
    private final String label;
}
