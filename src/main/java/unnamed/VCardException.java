/*
 * Checked base exception for vCard failures; ContactReader catches it for each card.
 */
package unnamed;

public class VCardException extends Exception {
    public VCardException() {
    }

    public VCardException(String message) {
        super(message);
    }
}
