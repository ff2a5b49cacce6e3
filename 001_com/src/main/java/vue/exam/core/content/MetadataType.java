package vue.exam.core.content;

/**
 * The kinds of metadata records in an exam store.
 */
public enum MetadataType {
    CUSTOM
}
