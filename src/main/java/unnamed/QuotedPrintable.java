/*
 * Decodes quoted-printable bytes: an '=' followed by two hex digits becomes one byte, and every
 * other byte is copied unchanged. A malformed escape, including one cut off at the end of the
 * input, raises QuotedPrintableException. A null input returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

public class QuotedPrintable {
    private static final BitSet SAFE_CHARS = new BitSet(256);
    private static byte ESCAPE_BYTE = '=';
    private static byte TAB_BYTE = '\t';
    private static byte SPACE_BYTE = ' ';

    static {
        // Bytes 33 to 126, except 61 ('='), plus tab and space, are the characters
        // quoted-printable allows literally.
        for (int i = 33; i <= 60; ++i) {
            SAFE_CHARS.set(i);
        }
        for (int i = 62; i <= 126; ++i) {
            SAFE_CHARS.set(i);
        }
        SAFE_CHARS.set(TAB_BYTE);
        SAFE_CHARS.set(SPACE_BYTE);
    }

    public final static byte[] decode(final byte[] data) throws QuotedPrintableException {
        if (data == null) {
            return null;
        }

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; ++i) {
            int b = data[i];
            if (b == ESCAPE_BYTE) {
                try {
                    // Advances i past both digits, so the loop resumes after the escape. A
                    // trailing "=" or "=A" reads past the array, which the catch below turns into
                    // the same exception.
                    int u = Character.digit((char) data[++i], 16);
                    int l = Character.digit((char) data[++i], 16);
                    if (u == -1 || l == -1) {
                        throw new QuotedPrintableException("Invalid quoted-printable encoding");
                    }
                    // For example, "=3D" gives u=3 and l=13, and (3<<4)+13 = 61, the '=' byte.
                    buffer.write((char) ((u << 4) + l));
                } catch (final ArrayIndexOutOfBoundsException e) {
                    throw new QuotedPrintableException("Invalid quoted-printable encoding");
                }
            } else {
                buffer.write(b);
            }
        }
        return buffer.toByteArray();
    }
}
