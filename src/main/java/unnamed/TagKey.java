package unnamed;

import android.text.TextUtils;

/**
 * Null and empty keys count as equal, and title, serial and rank are ignored, so equal tags may
 * differ in every other field.
 */
public class TagKey {
    public String key;
    public String title;
    public int serial;
    public int rank;

    @Override
    public boolean equals(Object obj) {
        boolean result = obj == this;
        if (!result && obj instanceof TagKey) {
            TagKey other = (TagKey) obj;
            if (TextUtils.isEmpty(this.key)) {
                result = TextUtils.isEmpty(other.key);
            }
            else {
                result = TextUtils.equals(this.key, other.key);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Null and empty keys both hash to 0x20f, which keeps hashCode consistent with equals.
        int result = 0;
        if (!TextUtils.isEmpty(key)) {
            result = key.hashCode();
        }
        result += 0x20f;
        return result;
    }
}
