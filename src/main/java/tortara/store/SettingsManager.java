/*
 * Holds app settings as a JSON object that is parsed once from record storage when the singleton
 * is built and then kept in memory. Getters read keys from that cached object, each with a fixed
 * default. Each save puts the new value into the cache and rewrites the whole object to the
 * record. string, number and both save overloads lock the instance, so reads and writes of the
 * cached object do not interleave. routeHttp builds request urls through the configured or
 * built-in HTTP proxy.
 */
package tortara.store;

import javax.microedition.rms.RecordStoreException;

import tortara.util.Utils;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * App settings, one JSON object in record 1 of "storage.settings". Getters never return null;
 * each save writes synchronously.
 */
public final class SettingsManager {

    private static SettingsManager instance;

    /**
     * Seeded with an empty object, so a first run reads every setting at its default.
     */
    private final JsonRecordStore storage = new JsonRecordStore("storage.settings", 1, "{}");
    private JsonObject values;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    private SettingsManager() {
        try {
            // Any load or parse failure starts from an empty object; the record is only rewritten
            // on the next save.
            values = JsonParser.parse(storage.load());
        } catch (Exception e) {
            values = new JsonObject();
        }
    }

    private synchronized String string(String key, String def) {
        return values.getString(key, def);
    }

    private synchronized int number(String key, int def) {
        try {
            // A stored value that cannot be read as a number also yields the default.
            return values.getInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    private synchronized void save(String key, String value) throws RecordStoreException {
        // null is stored as an empty string. The cache is updated before the write, so if the
        // write throws, the new value is still seen in memory but not on storage.
        values.put(key, value == null ? "" : value);
        storage.save(values.toString());
    }

    private synchronized void save(String key, int value) throws RecordStoreException {
        values.put(key, value);
        storage.save(values.toString());
    }

    /**
     * Sends url through the HTTP proxy setting (proxy + encoded url); an empty setting uses the
     * built-in proxy, like the image proxies of the Pinterest and Reddit APIs.
     */
    public String routeHttp(String url) {
        // A setting of only spaces counts as empty. The url is appended in encoded form, so its
        // own query characters stay inside the proxy's parameter: setting P and url U give P
        // followed by encoded U.
        String proxy = getCurrentHttpProxy().trim();
        if (proxy.length() == 0) {
            proxy = "http://service.example/proxy.php?url=";
        }
        return proxy + Utils.urlEncode(url);
    }

    public String getLanguage() { return string("language", "en"); }
    public void saveLanguage(String code) throws RecordStoreException { save("language", code); }

    /**
     * This class has no save method for download_path or thumbnails, so they only change through
     * the stored record.
     */
    public String getCurrentDownloadPath() { return string("download_path", "file:///SDCard/TortaRa/"); }
    /**
     * A value of 0 stops BaseList.loadArt from fetching row images; any other value lets it run.
     */
    public int getCurrentThumbnails() { return number("thumbnails", 1); }

    public String getCurrentHttpProxy() { return string("http_proxy", ""); }
    public void saveHttpProxy(String v) throws RecordStoreException { save("http_proxy", v); }

    public int getCurrentWattpadMature() { return number("wattpad_mature", 0); }
    public void saveWattpadMature(int v) throws RecordStoreException { save("wattpad_mature", v); }
    public int getWattpadLanguage() { return number("wattpad_language", 0); }
    public void saveWattpadLanguage(int v) throws RecordStoreException { save("wattpad_language", v); }
    /**
     * A default applies only while its key is absent; a saved value, even 0, replaces it.
     */
    public int getWattpadPageChars() { return number("wattpad_page_chars", 2000); }
    public void saveWattpadPageChars(int v) throws RecordStoreException { save("wattpad_page_chars", v); }
    public String getWattpadPath() { return string("wattpad_path", ""); }
    public void saveWattpadPath(String v) throws RecordStoreException { save("wattpad_path", v); }

    public String getPinterestApiUrl() { return string("pinterest_api", ""); }
    public void savePinterestApiUrl(String v) throws RecordStoreException { save("pinterest_api", v); }
    public String getPinterestImageProxy() { return string("pinterest_image_proxy", ""); }
    public void savePinterestImageProxy(String v) throws RecordStoreException { save("pinterest_image_proxy", v); }
    public int getPinterestPinsPerPage() { return number("pinterest_pins", 20); }
    public void savePinterestPinsPerPage(int v) throws RecordStoreException { save("pinterest_pins", v); }
    public String getPinterestPath() { return string("pinterest_path", ""); }
    public void savePinterestPath(String v) throws RecordStoreException { save("pinterest_path", v); }

    public String getRedditApiUrl() { return string("reddit_api", ""); }
    public void saveRedditApiUrl(String v) throws RecordStoreException { save("reddit_api", v); }
    public String getRedditImageProxy() { return string("reddit_image_proxy", ""); }
    public void saveRedditImageProxy(String v) throws RecordStoreException { save("reddit_image_proxy", v); }
    public int getRedditPostsPerPage() { return number("reddit_posts", 20); }
    public void saveRedditPostsPerPage(int v) throws RecordStoreException { save("reddit_posts", v); }
    public String getRedditPath() { return string("reddit_path", ""); }
    public void saveRedditPath(String v) throws RecordStoreException { save("reddit_path", v); }
    public int getRedditAutoTranslate() { return number("reddit_auto_translate", 0); }
    public void saveRedditAutoTranslate(int v) throws RecordStoreException { save("reddit_auto_translate", v); }
}
