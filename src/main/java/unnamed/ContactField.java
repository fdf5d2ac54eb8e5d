/*
 * A data row used when comparing contacts; equality ignores primary, subType, label and protocols,
 * so the same email address stored with a different type still matches.
 */
package unnamed;

import android.text.TextUtils;

/**
 * One data row of a contact. kind: 1 email, 2 IM, 3 postal, 5 phone, 7 nickname, 8 event,
 * 9 relation, 10 website. Two fields are equal when kind and value match.
 */
public class ContactField {
    public int kind;
    public int primary;
    public int subType;
    public String value;
    public String label;
    public String protocol;
    public String customProtocol;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactField)) {
            return false;
        }
        ContactField other = (ContactField) obj;
        // Empty and null values compare equal, and hashCode gives both 0, so the pair stays
        // consistent inside HashSets.
        return kind == other.kind && TextUtils.equals(Contact.emptyToNull(value), Contact.emptyToNull(other.value));
    }

    @Override
    public int hashCode() {
        return kind * 31 + (TextUtils.isEmpty(value) ? 0 : value.hashCode());
    }
}
