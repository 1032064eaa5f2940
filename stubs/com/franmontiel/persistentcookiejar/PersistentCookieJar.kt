// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar), not served here:
// an OkHttp CookieJar that keeps cookies in a SetCookieCache and persists the non-session ones.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Takes the concrete classes; the library takes CookieCache and CookiePersistor interfaces.
 */
class PersistentCookieJar(
    private val cache: SetCookieCache,
    private val persistor: SharedPrefsCookiePersistor
) : CookieJar {

    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies.filter { it.persistent })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val expired = ArrayList<Cookie>()
        val valid = ArrayList<Cookie>()
        for (cookie in cache.snapshot()) {
            if (cookie.expiresAt < System.currentTimeMillis()) expired.add(cookie)
            else if (cookie.matches(url)) valid.add(cookie)
        }
        for (cookie in expired) cache.remove(cookie)
        persistor.removeAll(expired)
        return valid
    }

    @Synchronized
    fun clear() {
        cache.clear()
        persistor.clear()
    }
}
