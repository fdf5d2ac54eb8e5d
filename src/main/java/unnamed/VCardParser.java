/*
 * Turns vCard text into VCardEntry objects in three stages. unfold first rebuilds logical lines,
 * then parse tracks BEGIN/END nesting, and parseLine turns each content line of a top-level card
 * into a Property. The split and unescape helpers respect double quotes in parameters and
 * backslash escapes in values. parse appends to the caller's result as it goes, so cards completed
 * before an error stay in it.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parses vCard 2.1 and 3.0 text into VCardEntry objects: unfolds continuation lines (and
 * quoted-printable soft line breaks), splits parameters, decodes quoted-printable and base64
 * values and unescapes text values.
 */
public class VCardParser {

    /**
     * Adds every BEGIN:VCARD ... END:VCARD block of text to out. charset is used for
     * quoted-printable values without a CHARSET parameter. Returns true when at least one card was
     * found; a card without END:VCARD throws VCardFormatException.
     */
    public boolean parse(String text, String charset, VCardParseResult out) throws VCardException {
        // Null text or result returns false without throwing.
        if (text == null || out == null) {
            return false;
        }
        List<String> lines = unfold(text);
        VCardEntry current = null;
        // depth counts nested BEGIN:VCARD lines; only lines at depth 1 become properties. BEGIN,
        // BEGIN, END, END gives depth 1, 2, 1, 0 and adds one card, with the inner card's lines
        // skipped.
        int depth = 0;
        boolean found = false;
        for (String line : lines) {
            if (line.trim().length() == 0) {
                continue;
            }
            String upper = line.trim().toUpperCase(Locale.ENGLISH);
            if (upper.equals("BEGIN:VCARD")) {
                depth++;
                if (depth == 1) {
                    current = new VCardEntry();
                }
                continue;
            }
            if (upper.equals("END:VCARD")) {
                depth--;
                if (depth == 0 && current != null) {
                    out.entries.add(current);
                    current = null;
                    found = true;
                }
                continue;
            }
            if (current == null || depth != 1) {
                continue;
            }
            VCardEntry.Property property = parseLine(line, charset);
            if (property != null) {
                current.properties.add(property);
            }
        }
        // A non-null current means the last card never closed; cards completed before it are
        // already in out.
        if (current != null) {
            throw new VCardFormatException("END:VCARD missing");
        }
        return found;
    }

    private static List<String> unfold(String text) {
        // CRLF, lone CR and lone LF all count as line ends.
        String[] raw = text.split("\r\n|\r|\n");
        List<String> lines = new ArrayList<String>();
        StringBuilder sb = null;
        boolean qpSoftBreak = false;
        for (String line : raw) {
            // After a quoted-printable soft break the whole next line is appended, leading spaces
            // included.
            if (sb != null && qpSoftBreak) {
                sb.append(line);
            } else if (sb != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                sb.append(line.substring(1));
            } else {
                if (sb != null) {
                    lines.add(sb.toString());
                }
                sb = new StringBuilder(line);
            }
            // A quoted-printable value ending in '=' continues on the next line.
            qpSoftBreak = false;
            int colon = sb.indexOf(":");
            // The first colon splits head from value; only heads naming QUOTED-PRINTABLE count.
            // For example "NOTE;ENCODING=QUOTED-PRINTABLE:a=" then "b" becomes "...:ab".
            if (colon > 0 && sb.length() > 0 && sb.charAt(sb.length() - 1) == '='
                    && sb.substring(0, colon).toUpperCase(Locale.ENGLISH).contains("QUOTED-PRINTABLE")) {
                sb.setLength(sb.length() - 1);
                qpSoftBreak = true;
            }
        }
        if (sb != null) {
            lines.add(sb.toString());
        }
        return lines;
    }

    private static VCardEntry.Property parseLine(String line, String charset) {
        // Only a colon outside double quotes ends the head, so a quoted parameter value may
        // contain ':'. A missing colon or an empty head drops the line.
        int colon = indexOutsideQuotes(line, ':', 0);
        if (colon <= 0) {
            return null;
        }
        String head = line.substring(0, colon);
        String rawValue = line.substring(colon + 1);
        VCardEntry.Property p = new VCardEntry.Property();
        List<String> headParts = splitOutsideQuotes(head, ';');
        String name = headParts.get(0);
        // The last dot splits off the group: "item1.TEL" gives group "item1" and name "TEL".
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            p.group = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        p.name = name.trim().toUpperCase(Locale.ENGLISH);
        for (int i = 1; i < headParts.size(); i++) {
            String param = headParts.get(i);
            int eq = param.indexOf('=');
            String key;
            String values;
            // A bare 2.1 parameter such as "CELL" in "TEL;CELL" is stored under TYPE.
            if (eq < 0) {
                key = "TYPE";
                values = param;
            } else {
                key = param.substring(0, eq).trim().toUpperCase(Locale.ENGLISH);
                values = param.substring(eq + 1);
            }
            for (String v : splitOutsideQuotes(values, ',')) {
                v = v.trim();
                // Quotes are stripped only when both ends are quotes and the value is longer than
                // one character.
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                // Upper-cased so that "b" or "base64" match the encoding checks below.
                if (key.equals("ENCODING") || key.equals("TYPE")) {
                    v = v.toUpperCase(Locale.ENGLISH);
                }
                p.addParam(key, v);
            }
        }
        String encoding = p.param("ENCODING");
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            String cs = p.param("CHARSET");
            try {
                // Quoted-printable escapes are ASCII, so decoding works on ASCII bytes. The bytes
                // are then read with the CHARSET parameter, else the charset argument, else UTF-8;
                // on any failure rawValue stays undecoded.
                byte[] bytes = QuotedPrintable.decode(rawValue.getBytes("US-ASCII"));
                rawValue = new String(bytes, cs != null ? cs : (charset != null ? charset : "UTF-8"));
            } catch (QuotedPrintableException e) {
                // keeps the undecoded text
            } catch (UnsupportedEncodingException e) {
                // keeps the undecoded text
            }
        } else if ("B".equals(encoding) || "BASE64".equals(encoding)) {
            try {
                // Spaces are removed before decoding. A base64 value returns here without
                // unescaping or splitting, and bytes stays null when it cannot be decoded.
                p.bytes = Base64.decode(rawValue.replace(" ", ""), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                p.bytes = null;
            }
            p.value = rawValue;
            p.values.add(rawValue);
            return p;
        }
        char separator = 0;
        if (p.name.equals("N") || p.name.equals("ADR") || p.name.equals("ORG")) {
            separator = ';';
        } else if (p.name.equals("CATEGORIES")) {
            separator = ',';
        }
        p.value = unescape(rawValue);
        if (separator != 0) {
            // Splitting the raw text first keeps escaped separators inside parts: "Doe;John\;Jr"
            // gives ["Doe", "John;Jr"], while value is the whole text unescaped.
            for (String part : splitEscaped(rawValue, separator)) {
                p.values.add(unescape(part));
            }
        } else {
            p.values.add(p.value);
        }
        return p;
    }

    private static int indexOutsideQuotes(String s, char c, int from) {
        boolean quoted = false;
        for (int i = from; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') {
                // Each double quote flips the quoted state, so separators between a pair of quotes
                // are skipped.
                quoted = !quoted;
            } else if (ch == c && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> splitOutsideQuotes(String s, char c) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int i;
        while ((i = indexOutsideQuotes(s, c, start)) >= 0) {
            parts.add(s.substring(start, i));
            start = i + 1;
        }
        // The tail is always added, so text without separators gives one part and "a;" gives ["a",
        // ""].
        parts.add(s.substring(start));
        return parts;
    }

    /** Splits on separators not preceded by a backslash; the parts stay escaped. */
    private static List<String> splitEscaped(String s, char c) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // A backslash and the character after it are kept together, so the pair never splits;
            // a trailing backslash is kept as an ordinary character.
            if (ch == '\\' && i + 1 < s.length()) {
                sb.append(ch).append(s.charAt(++i));
            } else if (ch == c) {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    static String unescape(String s) {
        // Text without a backslash is returned unchanged.
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                // "\n" and "\N" become a newline; any other escaped character is kept as itself,
                // so "\," gives "," and "\\" gives "\".
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
