/*
 * Holds a random four-digit code in a public static field that is set once when the class
 * initialises and can be replaced through newCode.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The verification code a browser must send to the "verify" route (CodeCheckAction). HttpServer
 * makes a new one each time it starts; the PC connection screen shows it.
 */
public class VerificationCode {
    public static String expectedCode = newCode();

    /** A random four-digit code. */
    static String newCode() {
        // nextInt(10000) gives 0 to 9999, and %04d pads with zeros, so 7 becomes "0007"; Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
    }
}
