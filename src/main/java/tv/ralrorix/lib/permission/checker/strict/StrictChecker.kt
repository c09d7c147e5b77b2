/*
 * Checks a permission by running a probe object chosen for that permission, rather than only
 * asking the system. isPermissionGranted passes the context and permission string to
 * Factory.create, which maps the string to a BaseCheck subclass, and then calls check() on it
 * straight away. A new checker is built for every call, so no state carries over between checks.
 * Names without their own probe fall back to NormalCheck, which is the only kind here that
 * receives the permission string; the dedicated probes get just the context.
 */
package tv.ralrorix.lib.permission.checker.strict

import android.Manifest
import android.content.Context

/**
 * 更严格的权限检查工具
 * 需注意：权限检查本身可能会抛出异常以及导致系统弹窗等不可预知的错误。
 * 因此使用本工具须预先了解其原理。
 * 该类中定义了部分不安全的权限检查项目常量，若使用以下常量，请留意权限检查行为所产生的结果。
 *
 * 查看本工具的详细说明请查看 StrictChecker 中的注释。
 * 查看使用方法请查看 Factory 的源代码注释。
 */
class StrictChecker : PermissionChecker {

    /**
     * Each checker is used once and then dropped; nothing in this method catches exceptions, so
     * any thrown by create or check reach the caller.
     */
    override fun isPermissionGranted(ctx: Context, permission: String): Boolean = Factory.create(ctx, permission).check()

    /**
     * 该类提供一个列表：
     * |      权限              |  检查方式  |
     * |------------------------|------------|
     * | READ_SMS              | ReadSMSCheck |
     * | READ_CALENDAR         | ReadCalendarCheck |
     * | WRITE_CALENDAR        | WriteCalendarCheck |
     * | READ_CALL_LOG         | ReadCallLogCheck |
     * | WRITE_CALL_LOG        | WriteCallLogCheck |
     * | READ_CONTACTS         | ReadContactsCheck |
     * | WRITE_CONTACTS        | WriteContactsCheck |
     * | ACCESS_COARSE_LOCATION| LocationCheck |
     * | ACCESS_FINE_LOCATION  | LocationCheck |
     * | CAMERA                | CameraCheck |
     * | READ_EXTERNAL_STORAGE | ReadExternalStorageCheck |
     * | WRITE_EXTERNAL_STORAGE| WriteExternalStorageCheck |
     * | RECORD_AUDIO          | RecordAudioCheck |
     * | READ_PHONE_STATE      | ReadPhoneStateCheck |
     * | BODY_SENSORS          | BodySensorCheck |
     *
     * 以下权限及其余未列出的权限使用 [NormalCheck] 检查。
     *
     * |      权限              |
     * |------------------------|
     * | RECEIVE_SMS            |
     * | RECEIVE_MMS            |
     * | SEND_SMS               |
     *
     * 可根据需求添加更多的权限检查器。
     */
    companion object Factory {
        /**
         * 读取通话记录
         */
        const val READ_CALL_LOG = "android.permission.READ_CALL_LOG"

        /**
         * 写入通话记录
         */
        const val WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"

        /**
         * 读取外部存储
         */
        const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"

        /**
         * 身体传感器
         */
        const val BODY_SENSORS = "android.permission.BODY_SENSORS"

        /**
         * 创建一个权限检查器
         * 根据权限名称返回对应的检查方式，对应关系见上表
         */
        @JvmStatic
        fun create(ctx: Context, permission: String): BaseCheck {
            // The match is exact string equality, so an unknown, misspelled or empty name falls
            // through to else and gets NormalCheck.
            return when (permission) {
                Manifest.permission.READ_SMS -> ReadSMSCheck(ctx)
                // These three SMS names lead to the same NormalCheck the else branch would give;
                // they are listed only to make that choice explicit.
                Manifest.permission.RECEIVE_SMS -> NormalCheck(ctx, permission)
                Manifest.permission.RECEIVE_MMS -> NormalCheck(ctx, permission)
                Manifest.permission.SEND_SMS -> NormalCheck(ctx, permission)

                Manifest.permission.READ_CALENDAR -> ReadCalendarCheck(ctx)
                Manifest.permission.WRITE_CALENDAR -> WriteCalendarCheck(ctx)

                // Call-log and read-storage cases match the companion's own constants, whose
                // values are the standard permission names, so callers may pass either form.
                READ_CALL_LOG -> ReadCallLogCheck(ctx)
                WRITE_CALL_LOG -> WriteCallLogCheck(ctx)

                Manifest.permission.READ_CONTACTS -> ReadContactsCheck(ctx)
                Manifest.permission.WRITE_CONTACTS -> WriteContactsCheck(ctx)

                // Coarse and fine location share one LocationCheck that is given no permission
                // name, so both requests run the same probe.
                Manifest.permission.ACCESS_COARSE_LOCATION -> LocationCheck(ctx)
                Manifest.permission.ACCESS_FINE_LOCATION -> LocationCheck(ctx)

                Manifest.permission.CAMERA -> CameraCheck(ctx)
                READ_EXTERNAL_STORAGE -> ReadExternalStorageCheck(ctx)
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> WriteExternalStorageCheck(ctx)

                Manifest.permission.RECORD_AUDIO -> RecordAudioCheck(ctx)

                /** 在这里添加额外的权限检查 */

                Manifest.permission.READ_PHONE_STATE -> ReadPhoneStateCheck(ctx)
                BODY_SENSORS -> BodySensorCheck(ctx)
                /** 其余权限走普通检查方式 */
                else -> NormalCheck(ctx, permission)
            }
        }
    }
}
