/*
 * Shows a non-cancelable progress dialog that downloads an OTA package or an APK with
 * FileDownloader and installs the APK silently once the download completes. The companion factory
 * stores the update type and target path in shared static fields before creating the dialog, and
 * it passes the URL through the fragment arguments. On activity creation the download starts right
 * away, then the title and the stop and cancel buttons are wired up. Listener callbacks push
 * percent and speed into the layout while the dialog still has a view.
 */
package tv.ralrorix.assistant.dialog

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.text.NumberFormat

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.utils.YxAppUtils
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.utils.NumberUtils
import tv.ralrorix.lib.utils.StorageUtils

class OtaDownloadDialog : BaseDialog() {
    private var mUrl: String? = null
    /**
     * Holds the id returned by the first start; it stays 0 when no path was set. Pause calls use
     * this id.
     */
    private var mDownloadTaskId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_ota_download
    }

    /**
     * Setup runs here rather than in the constructor, because the arguments and the inflated view
     * are needed by the init steps.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        mUrl = arguments?.getString("url")
        initData()
        initView()
        initAction()
    }

    private fun initView() {
        // Leaves the layout's default title when the shared type is null or matches neither
        // constant.
        mType?.apply {
            if (this == Constants.UPDATE_TYPE_OTA) {
                view!!.findViewById<TextView>(R.id.tv_update_title).text = resources.getText(R.string.ota_dialog_title)
            } else if (this == Constants.UPDATE_TYPE_APK) {
                view!!.findViewById<TextView>(R.id.tv_update_title).text = resources.getText(R.string.apk_update_dialog_title)
            }
        }
    }

    private fun initData() {
        FileDownloader.setup(App.instance())
        // With no path there is no destination, so no task is started and the dialog stays open
        // showing its layout.
        if (mPath == null) {
            ToastUtils.showShort("升级失败,请重新升级")
            return
        }
        mDownloadTaskId = createDownloadTask(mUrl!!).start()
    }

    private fun initAction() {
        // The button's own label acts as the paused/running state. A click only acts when the text
        // equals one of the two string resources exactly.
        view!!.findViewById<TextView>(R.id.tv_stop).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (view!!.findViewById<TextView>(R.id.tv_stop).text == resources.getString(R.string.ota_dialog_stop)) {
                    view!!.findViewById<TextView>(R.id.tv_stop).text =
                            resources.getString(R.string.next)
                    view!!.findViewById<TextView>(R.id.tv_stop)
                            .setTextColor(resources.getColor(R.color.red_light_two))
                    // Pauses by the stored id, then the label flips to the resume text in a red
                    // colour.
                    FileDownloader.getImpl().pause(mDownloadTaskId)
                } else if (view!!.findViewById<TextView>(R.id.tv_stop).text == resources.getString(R.string.next)) {
                    view!!.findViewById<TextView>(R.id.tv_stop).text = resources.getString(R.string.ota_dialog_stop)
                    view!!.findViewById<TextView>(R.id.tv_stop)
                            .setTextColor(resources.getColor(R.color.dialog_ota_text))
                    if (mPath == null) {
                        ToastUtils.showShort("升级失败,请重新升级")
                        return
                    }
                    // Resuming builds a fresh task with the same URL, path and listener.
                    createDownloadTask(mUrl!!).start()
                }
            }
        })
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Pauses the transfer before dismissing, so it does not keep running after the
                // dialog is closed.
                FileDownloader.getImpl().pause(mDownloadTaskId)
                dismiss()
            }
        })
    }

    private fun createDownloadTask(url: String): BaseDownloadTask {
        // Asks for up to 300 progress callbacks over the whole download, updates speed at most
        // every 400 ms, and retries a failed connection up to 3 times before reporting an error.
        return FileDownloader.getImpl().create(url)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(3)
                .setPath(mPath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun connected(
                            task: BaseDownloadTask?,
                            etag: String?,
                            isContinue: Boolean,
                            soFarBytes: Int,
                            totalBytes: Int
                    ) {
                        // The percent from NumberUtils goes through Double to Int, which drops any
                        // fractional part before it reaches the bar.
                        val progress = NumberUtils.getPercent(soFarBytes, totalBytes).toDouble().toInt()
                        // Safe calls skip the update when a callback arrives after the dialog's
                        // view is gone.
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
                    }

                    override fun progress(
                            task: BaseDownloadTask,
                            soFarBytes: Int,
                            totalBytes: Int
                    ) {
                        val progress = NumberUtils.getPercent(soFarBytes, totalBytes).toDouble().toInt()
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
                        view?.findViewById<TextView>(R.id.tv_progress)?.text = progress.toString() + "%"
                        // task.speed is formatted by calculationSpeed below.
                        view?.findViewById<TextView>(R.id.tv_speed)?.text = calculationSpeed(task.speed)
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                    }

                    override fun paused(
                            task: BaseDownloadTask,
                            soFarBytes: Int,
                            totalBytes: Int
                    ) {
                    }

                    override fun completed(task: BaseDownloadTask) {
                        // An OTA package is only downloaded here; only the APK type is installed
                        // automatically.
                        if (mType == Constants.UPDATE_TYPE_APK)
                            YxAppUtils.installAppSilent(context, mPath)
                        // isAdded guards against dismissing a fragment that is already detached.
                        if (isAdded) dismiss()
                    }

                    override fun warn(task: BaseDownloadTask) {
                    }

                    override fun retry(
                            task: BaseDownloadTask?,
                            ex: Throwable?,
                            retryingTimes: Int,
                            soFarBytes: Int
                    ) {

                    }

                    override fun blockComplete(task: BaseDownloadTask?) {

                    }
                })

    }

    /**
     * 启动日志服务
     */
    private fun startLogService() {
        val intent = Intent()
        intent.component = ComponentName(
                "tv.ralrorix.log",
                "tv.ralrorix.log.OssLogService"
        )
        activity?.startService(intent)
        ToastUtils.showShort("startLog service")
    }

    private fun calculationSpeed(speed: Int): String {
        val format = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = 2
        // Values above 1024 are divided by 1024 and shown with up to two decimals, for example
        // 2560 gives "2.5M/s". 1024 itself stays as "1024kb/s". Separators follow the default
        // locale.
        return when {
            speed > 1024 -> format.format(speed / 1024.0) + "M/s"
            else -> speed.toString() + "kb/s"
        }
    }

    override fun onStart() {
        // The window size is set in onStart because the dialog's window exists by then.
        super.onStart()
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()
        // For example, a 1920×1080 screen gives a 1632×216 dialog.
        val widthC = (width * 0.85).toInt()
        val heightC = (height * 0.2).toInt()
        dialog?.window?.setLayout(widthC, heightC)
    }

    companion object {
        fun get(url: String,type:String): OtaDownloadDialog {
            // These are companion fields, so each call overwrites the type and path for every
            // instance. When the type matches neither constant, mPath keeps whatever the previous
            // call left there.
            mType=type
            when {
                mType == Constants.UPDATE_TYPE_OTA -> mPath =
                        StorageUtils.getSdPath() + Constants.OTA_PACKAGE_PATH
                mType == Constants.UPDATE_TYPE_APK -> mPath =
                        StorageUtils.getSdPath() + Constants.APK_PACKAGE_PATH
            }

            val downloadDialog = OtaDownloadDialog()
            val args = Bundle()
            args.putString("url", url)
            downloadDialog.arguments = args
            return downloadDialog
        }

        var mType: String?=null
        var mPath: String? = null
        private val TAG = "OtaDownloadDialog"
    }
}
