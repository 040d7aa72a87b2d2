/*
 * Wraps the default SharedPreferences with typed getters and setters for login data, the profile
 * and flags. It also holds a CookieJar that keeps OkHttp's cookies in the same store under one
 * key. Every setter writes through apply(), so a new value can be read at once while the disk
 * write happens later. The cookie jar reads the stored set on every request and rewrites the whole
 * set on every response.
 */
package to.vnext.andromeda.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import to.vnext.andromeda.data.models.Profile;

/**
 * Everything the app keeps between starts. Reads go straight to the default SharedPreferences,
 * which the preference screens write too, so there is no cache to get stale.
 */
public class Session {

    /**
     * Preference key of the string set with one entry per cookie: its domain, a newline, then the
     * cookie's text form.
     */
    private static final String COOKIES = "Cookies";

    private final SharedPreferences preferences;

    /**
     * Keeps the login's session cookie and sends it on every later request, also after a restart.
     * Each cookie is stored with its domain, which parsing it back needs.
     */
    private final CookieJar cookieJar = new CookieJar() {
        // Merges a response's cookies into the store. An old cookie survives unless the response
        // has one with the same name, domain and path, and a new cookie is added only while
        // unexpired. So when a server deletes a cookie by sending it already expired, the old
        // entry goes and nothing is added.
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A fresh set is filled and written rather than changing the set SharedPreferences
            // returned, which must not be modified; as a HashSet it also folds identical entries
            // into one.
            Set<String> stored = new HashSet<>();
            for (Cookie old : load()) {
                boolean replaced = false;
                for (Cookie cookie : cookies) {
                    replaced |= cookie.name().equals(old.name()) && cookie.domain().equals(old.domain()) && cookie.path().equals(old.path());
                }
                if (!replaced) stored.add(old.domain() + "\n" + old);
            }
            for (Cookie cookie : cookies) {
                if (cookie.expiresAt() > System.currentTimeMillis()) stored.add(cookie.domain() + "\n" + cookie);
            }
            setStringSet(COOKIES, stored);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            // Only cookies whose domain, path and secure flag fit the request URL are sent.
            for (Cookie cookie : load()) {
                if (cookie.matches(url)) cookies.add(cookie);
            }
            return cookies;
        }

        private List<Cookie> load() {
            List<Cookie> cookies = new ArrayList<>();
            for (String entry : getStringSet(COOKIES, new HashSet<>())) {
                // Every entry written by saveFromResponse holds a newline; the limit of 2 keeps
                // all text after the first newline whole in parts[1].
                String[] parts = entry.split("\n", 2);
                // Parses against a built http URL on the stored domain because Cookie.parse needs
                // a URL the cookie's domain fits; parse gives null for text it rejects, and such
                // entries are skipped.
                Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("http").host(parts[0]).build(), parts[1]);
                // Expired cookies are dropped here, so the next save no longer writes them back.
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) cookies.add(cookie);
            }
            return cookies;
        }
    };

    public Session(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public CookieJar getCookieJar() {
        return cookieJar;
    }

    public boolean isDefined(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return preferences.getStringSet(key, def);
    }

    public void setStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public String getUsername() {
        return getString("Username", "");
    }

    public void setUsername(String username) {
        setString("Username", username);
    }

    public String getPassword() {
        return getString("Password", "");
    }

    public void setPassword(String password) {
        setString("Password", password);
    }

    /**
     * Unset reads as 0, and so does null, because setUserId stores 0 for null.
     */
    public Integer getUserId() {
        return preferences.getInt("UserId", 0);
    }

    public void setUserId(Integer userId) {
        preferences.edit().putInt("UserId", userId != null ? userId : 0).apply();
    }

    public Profile getProfile() {
        // With no stored profile the string is null and Gson returns null, so callers get null
        // rather than an empty Profile.
        return new Gson().fromJson(getString("Profile", null), Profile.class);
    }

    public void setProfile(Profile profile) {
        // putString with null removes the key, so getProfile afterwards returns null.
        setString("Profile", profile != null ? new Gson().toJson(profile) : null);
    }

    public Boolean getPremium() {
        return getBoolean("Premium", false);
    }

    public void setPremium(Boolean premium) {
        // A null flag is stored as false, as in setRememberCredentials.
        setBoolean("Premium", premium != null && premium);
    }

    public boolean getLoggedin() {
        return getBoolean("Loggedin", false);
    }

    public void setLoggedin(boolean loggedin) {
        setBoolean("Loggedin", loggedin);
    }

    public Boolean getRememberCredentials() {
        return getBoolean("RememberCredentials", false);
    }

    public void setRememberCredentials(Boolean remember) {
        setBoolean("RememberCredentials", remember != null && remember);
    }
}
