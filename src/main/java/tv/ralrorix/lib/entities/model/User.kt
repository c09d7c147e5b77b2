/*
 * Carries an account record that can travel through a Parcel or through JSON. writeToParcel and
 * the Parcel constructor form a pair that must stay in step, and the companion's fromString
 * reverses toJsonString via Gson.
 */
package tv.ralrorix.lib.entities.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

class User : Parcelable {

    var id: Int = 0
    var authStatus: Int = 0
    var username: String? = null
    var email: String? = null
    var passwordHash: String? = null
    var authKey: String? = null
    var confirmedAt: String? = null
    var blockedAt: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    var number: String? = null
    var qq: String? = null
    var platform: Int = 0
    var userType: Int = 0
    /**
     * Starts as an empty string, and because Gson builds User through the no-argument constructor,
     * JSON without coverUrl keeps this default, while a Parcel can still bring back null.
     */
    var coverUrl: String? = ""

    constructor()

    /**
     * Reads in the exact order writeToParcel writes: two ints, ten strings, two ints, then
     * coverUrl. A Parcel carries no field names, so adding or reordering a field on only one side
     * shifts every later read; for example, an extra string written after email would land in
     * passwordHash.
     */
    constructor(source: Parcel) {

        this.id = source.readInt()
        this.authStatus = source.readInt()
        this.username = source.readString()
        this.email = source.readString()
        this.passwordHash = source.readString()
        this.authKey = source.readString()
        this.confirmedAt = source.readString()
        this.blockedAt = source.readString()
        this.createdAt = source.readString()
        this.updatedAt = source.readString()
        this.number = source.readString()
        this.qq = source.readString()
        this.platform = source.readInt()
        this.userType = source.readInt()
        this.coverUrl = source.readString()
    }

    /**
     * 转换为JSON 字符串
     * @return
     */
    fun toJsonString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeInt(this.authStatus)
        dest.writeString(this.username)
        dest.writeString(this.email)
        dest.writeString(this.passwordHash)
        dest.writeString(this.authKey)
        dest.writeString(this.confirmedAt)
        dest.writeString(this.blockedAt)
        dest.writeString(this.createdAt)
        dest.writeString(this.updatedAt)
        dest.writeString(this.number)
        dest.writeString(this.qq)
        dest.writeInt(this.platform)
        dest.writeInt(this.userType)
        dest.writeString(this.coverUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        // 3-成功
        var AUTH_STATUS_SUCCESS = 3

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls<User>(size)
            }
        }

        /**
         * String 转换为 User 对象
         * @param jsonStr
         * @return
         */
        fun fromString(jsonStr: String?): User? {
            var ac: User? = null
            if (jsonStr != null) {
                val gson = Gson()
                ac = gson.fromJson(jsonStr, User::class.java)
            }
            return ac
        }
    }
}
