/*
 * A contact phone number whose equality rests on the number alone, which makes hash-based
 * collections treat entries with the same number as one.
 */
package unnamed;

import android.text.TextUtils;

/**
 * One phone number of a contact. Null and empty numbers count as equal, and label, type and
 * primary are ignored, so equal entries may differ in every other field.
 */
public class PhoneEntry {
    public String number;
    public String label;
    public int type;
    public int primary;

    @Override
    public boolean equals(Object obj) {
        boolean result = obj == this;
        if (!result && obj instanceof PhoneEntry) {
            PhoneEntry other = (PhoneEntry) obj;
            // Any null or empty number matches any other null or empty one, so an entry with null
            // equals one with "".
            if (TextUtils.isEmpty(this.number)) {
                result = TextUtils.isEmpty(other.number);
            }
            else {
                result = TextUtils.equals(this.number, other.number);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Null and empty numbers both hash to 0x20f, which keeps hashCode consistent with equals.
        int result = 0;
        if (!TextUtils.isEmpty(number)) {
            result = number.hashCode();
        }
        result += 0x20f;
        return result;
    }
}
