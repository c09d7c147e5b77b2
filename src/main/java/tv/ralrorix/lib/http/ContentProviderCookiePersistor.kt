package tv.ralrorix.lib.http

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import tv.ralrorix.lib.LibApplication

/**
 * Keeps SpriteHttpClient's cookies in the application's shared store, the one HttpClient uses, so
 * both clients send the same session.
 */
class ContentProviderCookiePersistor : SharedPrefsCookiePersistor(LibApplication.instance())
