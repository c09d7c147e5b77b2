/*
 * Turns an OkHttp cookie into a hex string by Java-serializing this holder. The cookie field is
 * transient, so the custom writeObject writes its fields in a fixed order, and encode must set the
 * cookie before serialization runs.
 */
package tv.ralrorix.lib.http

import okhttp3.Cookie
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Java-serialized form of an OkHttp cookie, written as a hex string.
 */
class YxSerializableCookie : Serializable {

    @Transient
    private var cookie: Cookie? = null

    fun encode(cookie: Cookie): String {
        this.cookie = cookie
        val bytes = ByteArrayOutputStream()
        // use closes the stream, which flushes its buffered block data into bytes before
        // toByteArray reads them.
        ObjectOutputStream(bytes).use { it.writeObject(this) }
        return bytes.toByteArray().joinToString("") { String.format("%02x", it) }
    }

    private fun writeObject(out: ObjectOutputStream) {
        val c = cookie!!
        out.writeObject(c.name())
        out.writeObject(c.value())
        // A non-persistent cookie is written with -1 in place of its expiresAt value.
        out.writeLong(if (c.persistent()) c.expiresAt() else -1L)
        out.writeObject(c.domain())
        out.writeObject(c.path())
        out.writeBoolean(c.secure())
        out.writeBoolean(c.httpOnly())
        out.writeBoolean(c.hostOnly())
    }
}
