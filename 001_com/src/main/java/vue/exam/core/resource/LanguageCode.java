package vue.exam.core.resource;

import java.util.IllformedLocaleException;
import java.util.Locale;

/**
 * The language of an exam, identified by an IETF language tag (e.g. "en-US").
 */
public final class LanguageCode {

    /**
     * United States English.
     */
    public static final LanguageCode ENGLISH_US = new LanguageCode("en-US");

    private final String id;

    private LanguageCode(final String id) {
        this.id = id;
    }

    /**
     * Returns the language code with the id.
     *
     * @param id a language tag
     * @param defaultCode the code returned for a {@code null} or empty id
     * @return the language code
     * @throws IllegalArgumentException if the id is not a well-formed language tag
     */
    public static LanguageCode fromID(final String id, final LanguageCode defaultCode) {
        if (id == null || id.isEmpty()) {
            return defaultCode;
        }
        if (ENGLISH_US.id.equalsIgnoreCase(id)) {
            return ENGLISH_US;
        }
        try {
            return new LanguageCode(new Locale.Builder().setLanguageTag(id).build().toLanguageTag());
        } catch (IllformedLocaleException e) {
            throw new IllegalArgumentException("Not a language tag: " + id, e);
        }
    }

    /**
     * Returns the language tag.
     *
     * @return the id
     */
    public String getID() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof LanguageCode && id.equals(((LanguageCode) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
