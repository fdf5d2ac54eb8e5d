/*
 * Result holder that VCardParser.parse appends parsed cards to, as a raw list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the cards VCardParser finds, in file order, as VCardEntry.
 */
public class VCardParseResult {
    public List entries = new ArrayList();
}
