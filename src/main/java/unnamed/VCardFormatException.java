/*
 * Subclass of VCardException, so handlers catching VCardException also receive format failures.
 */
package unnamed;

public class VCardFormatException extends VCardException {
    public VCardFormatException() {

    }

    public VCardFormatException(String message) {
        super(message);
    }
}
