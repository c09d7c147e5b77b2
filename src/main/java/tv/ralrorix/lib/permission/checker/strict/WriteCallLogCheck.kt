/*
 * Tests write-call-log access by inserting an incoming call entry with a fixed number and then
 * deleting entries with that number. A positive row id from the insert counts as granted. The
 * finally block always runs the delete, and any exception, including one from the delete, gives
 * false.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CallLog
import android.support.annotation.RequiresPermission

/**
 * 尝试插入一条通话记录后删除该记录以实现权限检查
 * 该记录为呼入记录，时间为当前时间
 */
class WriteCallLogCheck(ctx: Context) : BaseCheck(ctx) {

    private val testNumber = "1"
    /**
     * Taken once when the checker is constructed, not when check runs.
     */
    private val testDate = System.currentTimeMillis()

    @RequiresPermission(Manifest.permission.WRITE_CALL_LOG)
    override fun check(): Boolean {
        return try {
            val resolver = ctx.contentResolver
            try {
                val values = ContentValues()
                values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE)
                values.put(CallLog.Calls.NUMBER, testNumber)
                values.put(CallLog.Calls.DATE, testDate)
                values.put(CallLog.Calls.NEW, "0")
                val recordId = resolver.insert(CallLog.Calls.CONTENT_URI, values)
                ContentUris.parseId(recordId) > 0
            } finally {
                // Deletes by number alone, so every call-log entry with number "1" is removed, not
                // just the one this check inserted.
                resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", arrayOf(testNumber))
            }
        } catch (e: Exception) {
            false
        }
    }
}
