/*
 * Checked exception that carries a message and, optionally, an underlying cause.
 */
package unnamed;

public class UbException extends Exception {
    public UbException(String message) {
        super(message);
    }

    public UbException(String message, Throwable cause) {
        super(message, cause);
    }
}
