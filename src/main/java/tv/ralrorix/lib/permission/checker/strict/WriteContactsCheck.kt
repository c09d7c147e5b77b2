/*
 * Tests write-contacts access by inserting an empty raw contact, then a name data row linked to
 * it, and removing both. The result is true whenever both inserts and their parseId calls finish
 * without throwing. The returned ids are never compared to zero for the result. The raw-contact
 * delete sits in finally and swallows its own errors. The data-row delete runs only after both
 * inserts succeeded.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.ContactsContract

/**
 * 通过向 RawContacts 中写入一条新的记录以实现权限检查。
 * 该记录（联系人）名为 WriteContactsCheck 电话为 1
 * 写入成功后返回 true，否则返回 false，检查结束后删除写入的记录
 */
class WriteContactsCheck(ctx: Context) : BaseCheck(ctx) {
    override fun check(): Boolean {
        return try {
            val resolver = ctx.contentResolver
            // -1 means "not inserted"; each cleanup step is skipped while its id is still at or
            // below zero.
            var raw: Long = -1
            var id: Long = -1
            try {
                val values = ContentValues()
                raw = ContentUris.parseId(
                    resolver.insert(
                        ContactsContract.RawContacts.CONTENT_URI,
                        values
                    )
                )

                // The same ContentValues object, still empty after the first insert, is reused for
                // the data row and linked to the raw contact through RAW_CONTACT_ID.
                values.put(
                    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                values.put(
                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                    raw
                )
                values.put(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    "WriteContactsCheck"
                )
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "1")
                id = ContentUris.parseId(
                    resolver.insert(
                        ContactsContract.Data.CONTENT_URI,
                        values
                    )
                )
            } finally {
                // Runs even when the data insert threw, so no raw contact is left behind; delete
                // errors are swallowed so they cannot change the result.
                if (raw > 0) {
                    try {
                        resolver.delete(
                            ContactsContract.RawContacts.CONTENT_URI,
                            "_id=?",
                            arrayOf(raw.toString())
                        )
                    } catch (e: Exception) {
                    }

                }
            }
            // Reached only when both inserts succeeded; the data row is deleted by its own id
            // after its raw contact has already been removed.
            if (id > 0) {
                try {
                    resolver.delete(
                        ContactsContract.Data.CONTENT_URI,
                        "_id=?",
                        arrayOf(id.toString())
                    )
                } catch (e: Exception) {
                }

            }
            // The result depends only on reaching this line without an exception.
            true
        } catch (e: Exception) {
            false
        }
    }
}
