package vue.exam.core.content;

/**
 * An exam store cannot be created, read or written.
 */
public class ExamStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExamStoreException(final String message) {
        super(message);
    }

    public ExamStoreException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
