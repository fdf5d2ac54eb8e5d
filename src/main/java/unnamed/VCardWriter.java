/*
 * Builds a vCard string line by line into a StringBuilder that toVCard resets on each call. Text
 * values pass through esc and parameter values through param. The params helper adds both a
 * standard TYPE word and the exact numeric Android type, so a reader can restore the type even
 * when there is no vCard word for it. Rows of unknown kind and empty optional texts are skipped.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

/**
 * Writes one Contact as a vCard: version 1 is vCard 2.1 with CRLF line ends, any other version
 * vCard 3.0 with LF. Besides the standard properties it writes the Android data type of each row
 * (X-ANDROID-TYPE), labels, IM protocols, groups (CATEGORIES), the star (X-STARRED) and the photo
 * file name (X-PHOTO-FILE), so that Contact.fromEntry gets the contact back.
 */
public class VCardWriter {
    static final String TYPE_PARAM = "X-ANDROID-TYPE";
    /** vCard TYPE words by ContactsContract Phone.TYPE; null where there is none. */
    static final String[] PHONE_TYPES = {null, "HOME", "CELL", "WORK", null, null, "PAGER", null,
            null, "CAR", null, "ISDN", null, null, null, null, null, null, null, null, "MSG"};
    /** vCard TYPE words by ContactsContract Email.TYPE. */
    static final String[] EMAIL_TYPES = {null, "HOME", "WORK", null, "CELL"};

    /**
     * Per-call state overwritten at the start of toVCard, so one writer must not build two cards
     * at once.
     */
    private StringBuilder sb;
    private String lineEnd;

    public String toVCard(Contact contact, int version) {
        sb = new StringBuilder(256);
        lineEnd = version == 1 ? "\r\n" : "\n";
        line("BEGIN:VCARD");
        line("VERSION:" + (version == 1 ? "2.1" : "3.0"));
        // Components are ordered last;first;middle;prefix;suffix, and null names become empty
        // components.
        line("N:" + esc(contact.lastName) + ";" + esc(contact.firstName) + ";" + esc(contact.middleName)
                + ";" + esc(contact.prefix) + ";" + esc(contact.suffix));
        // FN is written even when displayName is null, as "FN:".
        line("FN:" + esc(contact.displayName));
        text("X-PHONETIC-FIRST-NAME", contact.phoneticFirstName);
        text("X-PHONETIC-LAST-NAME", contact.phoneticLastName);
        text("X-PHONETIC-MIDDLE-NAME", contact.phoneticMiddleName);
        if (contact.phones != null) {
            for (Object o : contact.phones) {
                PhoneEntry phone = (PhoneEntry) o;
                line("TEL" + params(PHONE_TYPES, phone.type, phone.primary, phone.label) + ":" + esc(phone.number));
            }
        }
        if (contact.fields != null) {
            for (Object o : contact.fields) {
                ContactField f = (ContactField) o;
                // Only kinds 1, 2, 3, 7, 8, 9 and 10 are written; rows of any other kind are
                // dropped.
                switch (f.kind) {
                case 1:
                    line("EMAIL" + params(EMAIL_TYPES, f.subType, f.primary, f.label) + ":" + esc(f.value));
                    break;
                case 2:
                    line("X-IM" + params(null, f.subType, f.primary, f.label) + param("X-PROTOCOL", f.protocol)
                            + param("X-CUSTOM-PROTOCOL", f.customProtocol) + ":" + esc(f.value));
                    break;
                case 3:
                    // The whole address goes into the third (street) component with the other six
                    // empty, for example "ADR;...:;;Main St 1;;;;".
                    line("ADR" + params(null, f.subType, f.primary, f.label) + ":;;" + esc(f.value) + ";;;;");
                    break;
                case 7:
                    line("NICKNAME" + params(null, f.subType, f.primary, f.label) + ":" + esc(f.value));
                    break;
                case 8:
                    line("X-EVENT" + params(null, f.subType, f.primary, f.label) + ":" + esc(f.value));
                    break;
                case 9:
                    line("X-RELATION" + params(null, f.subType, f.primary, f.label) + ":" + esc(f.value));
                    break;
                case 10:
                    line("URL" + params(null, f.subType, f.primary, f.label) + ":" + esc(f.value));
                    break;
                default:
                    break;
                }
            }
        }
        if (contact.organizations != null) {
            int i = 0;
            for (Object o : contact.organizations) {
                OrganizationEntry org = (OrganizationEntry) o;
                i++;
                // The "org1", "org2" group prefix ties each TITLE to its ORG; the parser splits it
                // off into Property.group.
                line("org" + i + ".ORG" + params(null, org.type, org.primary, org.label) + ":" + esc(org.company));
                if (!TextUtils.isEmpty(org.title)) {
                    line("org" + i + ".TITLE:" + esc(org.title));
                }
            }
        }
        if (contact.notes != null) {
            for (String note : contact.notes) {
                text("NOTE", note);
            }
        }
        if (contact.photo != null) {
            // Base64 without line wrapping keeps the whole photo on one content line.
            line("PHOTO;ENCODING=" + (version == 1 ? "BASE64" : "b")
                    + (TextUtils.isEmpty(contact.photoType) ? "" : ";TYPE=" + contact.photoType) + ":"
                    + Base64.encodeToString(contact.photo, Base64.NO_WRAP));
        }
        if (contact.groups != null && !contact.groups.isEmpty()) {
            StringBuilder groups = new StringBuilder();
            // Each group is escaped, so a comma inside a name becomes "\," and survives the
            // parser's comma split of CATEGORIES.
            for (String group : (List<String>) contact.groups) {
                if (groups.length() > 0) {
                    groups.append(',');
                }
                groups.append(esc(group));
            }
            line("CATEGORIES:" + groups);
        }
        if (contact.starred) {
            line("X-STARRED:1");
        }
        text("X-PHOTO-FILE", contact.photoFileName);
        line("END:VCARD");
        return sb.toString();
    }

    private void line(String s) {
        sb.append(s).append(lineEnd);
    }

    private void text(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            line(name + ":" + esc(value));
        }
    }

    private static String params(String[] typeWords, int type, int primary, String label) {
        StringBuilder p = new StringBuilder();
        // A null table or an out-of-range type gives no word. With PHONE_TYPES, type 2, primary 1
        // and no label this yields ";TYPE=CELL,PREF;X-ANDROID-TYPE=2"; with type 0 and primary 0
        // it yields ";X-ANDROID-TYPE=0".
        String word = typeWords != null && type >= 0 && type < typeWords.length ? typeWords[type] : null;
        if (word != null || primary != 0) {
            p.append(";TYPE=");
            if (word != null) {
                p.append(word);
            }
            if (primary != 0) {
                p.append(word != null ? ",PREF" : "PREF");
            }
        }
        p.append(';').append(TYPE_PARAM).append('=').append(type);
        p.append(param("X-LABEL", label));
        return p.toString();
    }

    private static String param(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Quotes are dropped and line breaks become spaces, so the value can end neither the
        // quoted string nor the line: a label of a"b, newline, c becomes ;X-LABEL="ab c".
        return ";" + name + "=\"" + value.replace("\"", "").replace("\r", " ").replace("\n", " ") + "\"";
    }

    /** vCard 3.0 text escaping: backslash, comma, semicolon and line breaks. */
    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                out.append("\\\\");
                break;
            case ';':
                out.append("\\;");
                break;
            case ',':
                out.append("\\,");
                break;
            // A carriage return is dropped so that a CRLF in the text becomes one "\n" escape.
            case '\r':
                break;
            case '\n':
                out.append("\\n");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }
}
