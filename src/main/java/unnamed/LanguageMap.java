/*
 * Keys the Chinese and English message tables of Messages by their language codes.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

final class LanguageMap extends HashMap {
    LanguageMap() {
        super();
        this.put(Locale.CHINA.getLanguage(), Messages.zhStrings);
        this.put(Locale.ENGLISH.getLanguage(), Messages.enStrings);
    }
}
