/*
 * Builds the form body for a translation request and reads the translated text back from the JSON
 * reply; body targets the current language or English, and parse maps every failure to an empty
 * string.
 */
package tortara.net;

import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.JsonParser;
import unnamed.JsonObject;

public final class TranslateApi {

    private TranslateApi() {
    }

    public static String url() {
        return "http://service.example/translate.php";
    }

    public static String body(String text) {
        // A null text is sent as an empty q parameter.
        return "tl=" + Utils.urlEncode(targetLanguage())
                + "&q=" + Utils.urlEncode(text != null ? text : "");
    }

    public static String targetLanguage() {
        String lang = Lang.getCurrentLang();
        return (lang == null || lang.length() == 0) ? "en" : lang;
    }

    public static String parse(String response) {
        try {
            JsonObject root = JsonParser.parse(response);
            // Any ok value other than 1 yields an empty string.
            if (root.getInt("ok", 0) != 1) {
                return "";
            }
            String translated = root.getString("t", "");
            return translated != null ? translated : "";
        } catch (Exception ignored) {
            return "";
        }
    }
}
