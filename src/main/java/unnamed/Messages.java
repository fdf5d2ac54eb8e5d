/*
 * Looks up user-facing messages by key in the table for the device language: Chinese when the
 * default locale is Chinese, English for any other.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

public class Messages {
    static final HashMap zhStrings = new ZhStrings();
    static final HashMap enStrings = new EnStrings();
    /**
     * Declared after the two tables, because LanguageMap's constructor reads them during static
     * initialization.
     */
    static final HashMap stringsByLanguage = new LanguageMap();
    public static String currentLanguage() {
        String language = Locale.getDefault().getLanguage();
        if(!language.equals(Locale.CHINA.getLanguage())) {
            language = Locale.ENGLISH.getLanguage();
        }
        return language;
    }
    static String getMessage(String key) {
        String language = currentLanguage();
        return (String) ((HashMap)stringsByLanguage.get(language)).get(key);
    }
}
