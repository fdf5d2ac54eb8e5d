/*
 * Holds one vCard as a list of Property objects in the order the parser met them. Each Property
 * keeps its parameters as a map from upper-case key to every value seen, so repeated or
 * comma-separated parameters accumulate. param, hasType and addParam read and build that map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed card: its properties in file order, with decoded values.
 */
public class VCardEntry {
    public final List<Property> properties = new ArrayList<Property>();

    /**
     * One content line: "group.NAME;PARAM=a,b:value". Names and parameter names are upper case;
     * bare 2.1 parameters ("TEL;CELL") are stored as TYPE values.
     */
    public static class Property {
        public String group;
        public String name;
        /**
         * Each key maps to all its values in order; "TYPE=HOME,PREF" gives TYPE to ["HOME",
         * "PREF"].
         */
        public final Map<String, List<String>> params = new HashMap<String, List<String>>();
        /** The whole value, unescaped and decoded. */
        public String value;
        /** The value split into its components (';' for N, ADR, ORG; ',' for CATEGORIES). */
        public List<String> values = new ArrayList<String>();
        /** The decoded bytes of a base64 value (PHOTO), else null. */
        public byte[] bytes;

        public String param(String key) {
            List<String> list = params.get(key);
            // Returns the first value only; with TYPE=HOME,PREF it gives "HOME", and an absent key
            // or empty list gives null.
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        public boolean hasType(String type) {
            List<String> list = params.get("TYPE");
            if (list != null) {
                for (String t : list) {
                    // Compared ignoring case, so hasType("cell") matches a stored "CELL".
                    if (t.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The list is created on the first value for a key; later values are appended, duplicates
         * included.
         */
        void addParam(String key, String value) {
            List<String> list = params.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                params.put(key, list);
            }
            list.add(value);
        }
    }
}
