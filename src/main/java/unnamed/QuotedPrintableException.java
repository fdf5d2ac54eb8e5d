/*
 * A checked exception carrying only a message, for malformed quoted-printable input.
 */
package unnamed;

/**
 * Thrown by QuotedPrintable.decode for an '=' not followed by two hex digits.
 */
public class QuotedPrintableException extends Exception {
    public QuotedPrintableException(String message) {
        super(message);
    }
}
