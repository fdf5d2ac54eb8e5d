/*
 * Holds one contact's content in public fields, filled either by device readers or from a parsed
 * vCard through fromEntry, and compared by content so duplicates can be spotted. fromEntry walks
 * the card's properties once, mapping each vCard name to a name field, a ContactField row of some
 * kind, a phone or an organization, then builds the display name from the name parts when FN is
 * missing. equals and hashCode use the display name plus phones and fields as sets, so order and
 * repeats do not matter. reset clears content but keeps the ids.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A contact as read from the device or from a vCard. Equality is over the content (display name,
 * phone numbers and other fields), not over the ids, so a card equal to a device contact is
 * found in a HashSet of device contacts.
 */
public class Contact {
    public String displayName;
    public String firstName;
    public String lastName;
    public String middleName;
    public String prefix;
    public String suffix;
    public String phoneticFirstName;
    public String phoneticLastName;
    public String phoneticMiddleName;
    public String photoType;
    public String photoFileName;
    public byte[] photo;
    /**
     * -1 marks an id not yet known; fromEntry never sets the three ids and reset leaves them
     * untouched.
     */
    public long contactId = -1;
    public long rawContactId = -1;
    public long photoId = -1;
    public boolean starred;
    /** PhoneEntry rows. */
    public List phones = new ArrayList();
    /** ContactField rows other than phones. */
    public List fields = new ArrayList();
    /** OrganizationEntry rows. */
    public List organizations = new ArrayList();
    public List<String> notes = new ArrayList<String>();
    public List<String> groups = new ArrayList<String>();

    /**
     * Treats null and "" alike; equals and ContactField use it so an empty value matches a missing
     * one.
     */
    static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /**
     * Copies a TEL field into a PhoneEntry; the field's kind, protocol and customProtocol are not
     * kept.
     */
    public void addPhone(ContactField field) {
        PhoneEntry phone = new PhoneEntry();
        phone.number = field.value;
        phone.type = field.subType;
        phone.primary = field.primary;
        phone.label = field.label;
        phones.add(phone);
    }

    public void addField(ContactField field) {
        fields.add(field);
    }

    public void addOrganization(OrganizationEntry entry) {
        organizations.add(entry);
    }

    /**
     * Keeps groups unique by title in first-seen order, so a title repeated across CATEGORIES is
     * stored once.
     */
    public void addGroup(String title) {
        if (!groups.contains(title)) {
            groups.add(title);
        }
    }

    /**
     * Drops the content so the object holds no more memory once it has been written out.
     */
    public void reset() {
        displayName = firstName = lastName = middleName = prefix = suffix = null;
        phoneticFirstName = phoneticLastName = phoneticMiddleName = null;
        photoType = photoFileName = null;
        photo = null;
        starred = false;
        phones.clear();
        fields.clear();
        organizations.clear();
        notes.clear();
        groups.clear();
    }

    /**
     * Builds a contact from one parsed card. nameOrder is kept for the callers; the name parts
     * come from N and FN whatever its value.
     */
    public static Contact fromEntry(VCardEntry entry, int nameOrder) {
        // Single-valued properties such as FN, N and PHOTO overwrite earlier ones when repeated,
        // while TEL, EMAIL and the other row kinds accumulate.
        Contact contact = new Contact();
        // orgGroup and org track the organization currently being filled, so a later TITLE can
        // join the ORG before it.
        String orgGroup = null;
        OrganizationEntry org = null;
        for (VCardEntry.Property p : entry.properties) {
            String name = p.name;
            if ("FN".equals(name)) {
                contact.displayName = p.value;
            } else if ("N".equals(name)) {
                List<String> parts = p.values;
                // N parts are taken by position as last, first, middle, prefix, suffix; a short
                // list leaves the rest null, e.g. ["Smith","Ann"] gives lastName Smith, firstName
                // Ann and null middle, prefix and suffix.
                contact.lastName = emptyToNull(part(parts, 0));
                contact.firstName = emptyToNull(part(parts, 1));
                contact.middleName = emptyToNull(part(parts, 2));
                contact.prefix = emptyToNull(part(parts, 3));
                contact.suffix = emptyToNull(part(parts, 4));
            } else if ("X-PHONETIC-FIRST-NAME".equals(name)) {
                contact.phoneticFirstName = p.value;
            } else if ("X-PHONETIC-LAST-NAME".equals(name)) {
                contact.phoneticLastName = p.value;
            } else if ("X-PHONETIC-MIDDLE-NAME".equals(name)) {
                contact.phoneticMiddleName = p.value;
            } else if ("TEL".equals(name)) {
                contact.addPhone(toField(p, 5, VCardWriter.PHONE_TYPES));
            } else if ("EMAIL".equals(name)) {
                contact.addField(toField(p, 1, VCardWriter.EMAIL_TYPES));
            } else if ("ADR".equals(name)) {
                ContactField field = toField(p, 3, null);
                // The value is rebuilt from all structured parts joined by single spaces with
                // empties dropped: ["","","1 Main St","Town"] becomes "1 Main St Town".
                field.value = TextUtils.join(" ", nonEmpty(p.values));
                contact.addField(field);
            } else if ("X-IM".equals(name)) {
                ContactField field = toField(p, 2, null);
                field.protocol = p.param("X-PROTOCOL");
                field.customProtocol = p.param("X-CUSTOM-PROTOCOL");
                contact.addField(field);
            } else if ("NICKNAME".equals(name)) {
                contact.addField(toField(p, 7, null));
            } else if ("X-EVENT".equals(name)) {
                contact.addField(toField(p, 8, null));
            } else if ("BDAY".equals(name)) {
                ContactField field = toField(p, 8, null);
                // Only when the TYPE parameter is absent altogether is subType forced to 3, which
                // also overrides the 0 an X-LABEL would give; a non-numeric TYPE keeps toField's
                // choice.
                if (p.param(VCardWriter.TYPE_PARAM) == null) {
                    field.subType = 3;
                }
                contact.addField(field);
            } else if ("X-RELATION".equals(name)) {
                contact.addField(toField(p, 9, null));
            } else if ("URL".equals(name)) {
                contact.addField(toField(p, 10, null));
            } else if ("ORG".equals(name) || "TITLE".equals(name)) {
                // ORG and TITLE of one organization share a group prefix ("org1.ORG"); without
                // groups, a TITLE fills the organization of the ORG before it.
                boolean isOrg = "ORG".equals(name);
                // A new organization starts on the first ORG or TITLE, on a change of group, or
                // when the slot being set is already filled: ORG, TITLE, ORG, TITLE without groups
                // gives two organizations, each with company and title.
                if (org == null || !TextUtils.equals(p.group, orgGroup)
                        || (isOrg ? org.company != null : org.title != null)) {
                    org = new OrganizationEntry();
                    org.type = 1;
                    orgGroup = p.group;
                    contact.addOrganization(org);
                }
                if (isOrg) {
                    // Only the first ORG part is kept as the company; further parts are dropped.
                    // TYPE falls back to 1 when missing or not a number.
                    org.company = emptyToNull(part(p.values, 0));
                    org.type = intParam(p, VCardWriter.TYPE_PARAM, 1);
                    org.label = p.param("X-LABEL");
                    org.primary = p.hasType("PREF") ? 1 : 0;
                } else {
                    org.title = p.value;
                }
            } else if ("NOTE".equals(name)) {
                contact.notes.add(p.value);
            } else if ("PHOTO".equals(name)) {
                // Prefers bytes the parser already decoded; otherwise the value is decoded as
                // Base64, and a bad value leaves photo null.
                contact.photo = p.bytes != null ? p.bytes : decodeBase64(p.value);
                contact.photoType = p.param("TYPE");
            } else if ("CATEGORIES".equals(name)) {
                for (String group : p.values) {
                    if (!TextUtils.isEmpty(group)) {
                        contact.addGroup(group);
                    }
                }
            } else if ("X-STARRED".equals(name)) {
                // Only "1" or "true" in any case star the contact; any other value clears starred.
                contact.starred = "1".equals(p.value) || "true".equalsIgnoreCase(p.value);
            } else if ("X-PHOTO-FILE".equals(name)) {
                contact.photoFileName = p.value;
            }
        }
        // Without FN the display name is prefix, first, middle, last and suffix joined by spaces,
        // skipping empties: Dr, Ann, Smith gives "Dr Ann Smith"; with no parts at all it stays
        // null.
        if (TextUtils.isEmpty(contact.displayName)) {
            StringBuilder sb = new StringBuilder();
            for (String s : new String[] {contact.prefix, contact.firstName, contact.middleName, contact.lastName, contact.suffix}) {
                if (!TextUtils.isEmpty(s)) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(s);
                }
            }
            contact.displayName = emptyToNull(sb.toString());
        }
        return contact;
    }

    private static String part(List<String> parts, int i) {
        // Returns null instead of throwing when the list is null or too short for index i.
        return parts != null && parts.size() > i ? parts.get(i) : null;
    }

    private static List<String> nonEmpty(List<String> parts) {
        List<String> result = new ArrayList<String>();
        for (String s : parts) {
            if (!TextUtils.isEmpty(s)) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Returns def when the parameter is absent or not an integer; surrounding spaces are allowed,
     * so " 2 " gives 2.
     */
    private static int intParam(VCardEntry.Property p, String param, int def) {
        String v = p.param(param);
        if (v != null) {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    /**
     * A numeric TYPE parameter is used as the subtype directly; otherwise the subtype is the index
     * of the first typeWords entry the property carries as a type, defaulting to 7 for phones
     * (kind 5) and 3 for the rest. Example: a TEL whose type word matches PHONE_TYPES[2] gets 2.
     */
    private static ContactField toField(VCardEntry.Property p, int kind, String[] typeWords) {
        ContactField field = new ContactField();
        field.kind = kind;
        field.value = p.value;
        field.label = p.param("X-LABEL");
        field.primary = p.hasType("PREF") ? 1 : 0;
        int subType = intParam(p, VCardWriter.TYPE_PARAM, -1);
        if (subType < 0) {
            subType = kind == 5 ? 7 : 3;
            if (typeWords != null) {
                for (int i = 0; i < typeWords.length; i++) {
                    // Null entries in typeWords are skipped and the first match wins.
                    if (typeWords[i] != null && p.hasType(typeWords[i])) {
                        subType = i;
                        break;
                    }
                }
            }
            // A label overrides the word match and the default, but not an explicit numeric TYPE,
            // which skipped this block.
            if (field.label != null) {
                subType = 0;
            }
        }
        field.subType = subType;
        return field;
    }

    /**
     * Returns null for empty input or text the Base64 decoder rejects, so the contact then keeps
     * no photo.
     */
    private static byte[] decodeBase64(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A raw HashSet copy, so list order and repeated rows do not affect comparison; a null list
     * counts as empty.
     */
    private static HashSet asSet(List list) {
        return list == null ? new HashSet() : new HashSet(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) obj;
        // Only display name, phones and fields count; name parts, organizations, notes, groups,
        // photo and ids are ignored, so contacts differing only there are equal. Phone matching
        // depends on PhoneEntry's own equals and hashCode.
        return TextUtils.equals(emptyToNull(displayName), emptyToNull(other.displayName))
                && asSet(phones).equals(asSet(other.phones))
                && asSet(fields).equals(asSet(other.fields));
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: an empty and a null display name both give 0, and set hash
        // codes ignore order.
        return (TextUtils.isEmpty(displayName) ? 0 : displayName.hashCode())
                + 31 * CompatUtils.hashCodeOf(asSet(phones))
                + 17 * CompatUtils.hashCodeOf(asSet(fields));
    }
}
