/*
 * Tests write-calendar access by inserting a local calendar through the calendar provider and then
 * deleting it. check() fills ContentValues for a calendar under a fixed account name with the
 * local account type and inserts it through a sync-adapter URI. A positive row id in the returned
 * URI counts as granted. The finally block deletes every calendar with that account name, whether
 * the insert succeeded or threw, and the outer catch turns any exception into false.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.CalendarContract
import android.support.annotation.RequiresPermission

import java.util.TimeZone

/**
 * 写入日历权限验证
 * 通过创建一个 LOCAL 类型帐号的日历实现，检查结束后删除该帐号下的日历。
 */
class WriteCalendarCheck(ctx: Context) : BaseCheck(ctx) {

    private val name = "WriteCalendarCheck"
    /**
     * The cleanup deletes by this account name, so any calendar that already carries it is removed
     * as well.
     */
    private val account = "calendar-check@permission.example"

    @RequiresPermission(Manifest.permission.WRITE_CALENDAR)
    override fun check(): Boolean {
        return try {
            // API 14 及以下直接视为已授权
            if (Build.VERSION.SDK_INT <= 14) {
                return true
            }
            try {
                val tz = TimeZone.getDefault()
                val values = ContentValues()
                values.put(CalendarContract.Calendars.NAME, name)
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, account)
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
                values.put(CalendarContract.Calendars.VISIBLE, 1)
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, -0xffff01)
                values.put(
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    CalendarContract.Calendars.CAL_ACCESS_OWNER
                )
                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
                values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.id)
                values.put(CalendarContract.Calendars.OWNER_ACCOUNT, name)
                values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

                var calUri = CalendarContract.Calendars.CONTENT_URI
                // The calendar provider accepts new Calendars rows only from sync adapters, so the
                // URI carries CALLER_IS_SYNCADAPTER together with the account name and type.
                calUri = calUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        account
                    )
                    .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL
                    )
                    .build()
                val r = ctx.contentResolver.insert(calUri, values)
                // parseId reads the last path segment of the returned URI; if that segment is not
                // numeric it throws, and the outer catch returns false.
                ContentUris.parseId(r) > 0
            } finally {
                // 删除检查创建新日历项目
                var calUri = CalendarContract.Calendars.CONTENT_URI
                calUri = calUri.buildUpon()
                    .build()
                // Matches account_name only, so it also runs when the insert failed; if the delete
                // itself throws, that exception replaces the result and check returns false.
                ctx.contentResolver.delete(calUri, "account_name=?", arrayOf(account))
            }
        } catch (e: Exception) {
            false
        }
    }
}
