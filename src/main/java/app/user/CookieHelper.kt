/*
 * Process-wide cookie jar made of an in-memory cache backed by SharedPreferences persistence.
 */
package app.user

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.cytaria.all.accounting.app.EasyApplication

object CookieHelper {
    /**
     * EasyApplication.CONTEXT must be set before this object is first accessed.
     */
    val persistor: SharedPrefsCookiePersistor =
        SharedPrefsCookiePersistor(EasyApplication.CONTEXT)
    val cookieJar: PersistentCookieJar =
        PersistentCookieJar(SetCookieCache(), persistor)
}
