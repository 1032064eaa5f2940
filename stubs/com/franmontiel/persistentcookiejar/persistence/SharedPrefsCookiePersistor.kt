// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor
// (com.github.franmontiel:PersistentCookieJar), not served here: keeps persistent cookies in the
// SharedPreferences file "CookiePersistence", one entry per cookie.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (_, value) -> decode(value as? String) }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), encode(cookie))
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    fun clear() = prefs.edit().clear().apply()

    private fun key(cookie: Cookie) =
        (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name

    // The cookie's own Set-Cookie text plus the URL it applies to, so Cookie.parse rebuilds it.
    private fun encode(cookie: Cookie): String {
        val scheme = if (cookie.secure) "https" else "http"
        // The library stores a serialized cookie; this text keeps expiry only to the second.
        return "$scheme://${cookie.domain}${cookie.path}\n$cookie"
    }

    private fun decode(value: String?): Cookie? {
        if (value == null) return null
        val parts = value.split("\n", limit = 2)
        if (parts.size != 2) return null
        val url = parts[0].toHttpUrlOrNull() ?: return null
        return Cookie.parse(url, parts[1])
    }
}
