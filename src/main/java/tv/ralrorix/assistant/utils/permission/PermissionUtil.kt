/*
 * Requests camera, audio recording, storage and phone state permissions at runtime as one combined
 * request and reacts to its single result. A denial leads either to a warning dialog the user
 * cannot cancel or to ending the process. Each subscription goes into a shared CompositeDisposable
 * that disposable() clears.
 */
package tv.ralrorix.assistant.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.support.v4.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ralrorix.stream.L
import io.reactivex.disposables.CompositeDisposable

object PermissionUtil {
    private val CameraAndWriteSDCARD = "android.permission.CAMERA"
    private val RecodAudio = "android.permission.RECORD_AUDIO"
    private val ExternalStorage = "android.permission.WRITE_EXTERNAL_STORAGE"
    private val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    private val PHONE_STATE = "android.permission.READ_PHONE_STATE"

    /**
     * One instance serves the whole app, so subscriptions from repeated requests collect here
     * until they are cleared.
     */
    val co = CompositeDisposable()

    /**
     * 请求权限
     */
    fun requestPermission(act: FragmentActivity) {
        // RxPermissions emits one combined Permission for all five names, and it is granted only
        // if all of them are granted.
        val disposable = RxPermissions(act)
                .requestEachCombined(CameraAndWriteSDCARD, RecodAudio, ExternalStorage, READ_EXTERNAL_STORAGE, PHONE_STATE)
                .subscribe { permission ->
                    if (permission.granted) {
                        L.d("rxPermission", " get .")
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        // Denied with no rationale to show: the user chooses between going to
                        // settings and quitting.
                        showWaringDialog(act)
                        L.d("rxPermission", " shouldShowRequestPermissionRationale false .")
                    } else if (!permission.granted) {
                        L.d("rxPermission", " grant .")
                        // Denied while a rationale is still possible: the app quits at once.
                        act.finish()
                        System.exit(0)
                    }
                }
        //记得在onDestroy的时候，调用dispose();
        co.add(disposable)
    }

    /**
     * Disposes the current subscriptions and keeps the shared CompositeDisposable usable, so a
     * later requestPermission still has its subscription handled.
     */
    fun disposable(){
        co.clear()
    }

    /**
     * 显示权限警告对话框
     */
    internal fun showWaringDialog(act: Activity) {
        // The dialog is not cancelable, so only one of its buttons closes it.
        AlertDialog.Builder(act).setTitle("警告！")
                .setMessage("请开启必要权限，否则会影响应用功能使用！是否前往设置页面设置权限？")
                .setPositiveButton("确定") { _, _ ->
                    GoPermissionPage.gotoPermission(act)
                }
                .setNegativeButton("取消") { _, _ ->
                    act.finish()
                    System.exit(0)
                }
                .setCancelable(false).show()
    }
}
