package tv.ralrorix.lib.http

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor

/**
 * The cookie jar of SpriteHttpClient: a PersistentCookieJar over the given cache and persistor.
 */
class PersistentCookieJarCR(cache: CookieCache, persistor: CookiePersistor) : PersistentCookieJar(cache, persistor)
