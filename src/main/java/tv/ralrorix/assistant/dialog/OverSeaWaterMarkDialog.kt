/*
 * A full-screen dialog that lists images found on storage in a five-column grid, lets the user
 * tick up to five, and on confirm loads each ticked image through Glide at 320x240 before posting
 * the bitmaps and their files in one WaterMarkEvent. initData first checks for storage volumes,
 * then loadData asks FileFilter for images and refreshData drops zero-size files and gives the
 * list to the adapter. The confirm handler resets the shared counters and lists before starting
 * the loads, and every Glide callback, success or failure, goes through onLoadFinished, which
 * posts the event and closes the dialog once the count reaches the total.
 */
package tv.ralrorix.assistant.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralrorix.stream.L
import dmax.dialog.SpotsDialog
import org.greenrobot.eventbus.EventBus
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.adapter.SdCardWaterMarkAdapter
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseDialog
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.glide.GlideApp
import tv.ralrorix.lib.utils.StorageUtils
import tv.ralrorix.lib.widget.filefilter.FileFilter
import tv.ralrorix.lib.widget.filefilter.callback.FilterResultCallback
import tv.ralrorix.lib.widget.filefilter.entity.Directory
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile

/**
 * 国外版本选择处理水印
 */
class OverSeaWaterMarkDialog : BaseDialog() {

    /**
     * Holds the grid data and the checked flags; allSelectedItem and the five-item limit both read
     * their state from here.
     */
    private val mAdapter: SdCardWaterMarkAdapter = SdCardWaterMarkAdapter(App.instance())

    // 用来记录多选
    var mSelectedList: ArrayList<ImageFile> = ArrayList()

    // 加载当前图片用到的变量
    var mPicData: ArrayList<ImageFile> = ArrayList()
    // 当前callback的次数
    private var index: Int = 0
    // 当前callback的总数目
    private var size: Int = 0
    // 从绘图线程中加载回来的資源
    private val prepares: ArrayList<Bitmap> = ArrayList()
    // 符合条件的imagefile集合
    private val results: ArrayList<ImageFile> = ArrayList()

    /**
     * Progress spinner shown while the selected images load; onLoadFinished closes it with the
     * batch.
     */
    private var mSpotsDialog: SpotsDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_oversea_watermark_list
    }

    interface OnItemClickListener {
        fun onItemViewClick(view: View, position: Int)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initAction()
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            // Stretches the window to fill the screen; this is done in onStart because the dialog
            // window exists by then.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 数据
     */
    private fun initData() {
        val volumnData = StorageUtils.getStorageData(App.instance())
        // With at least one storage volume, both buttons show and the image scan starts; with
        // none, both are hidden and a toast explains.
        if (volumnData!!.size > 0) {
            view!!.findViewById<View>(R.id.signal_source_dialog_ok).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.signal_source_dialog_cancel).visibility = View.VISIBLE
            loadData()
        } else {
            view!!.findViewById<View>(R.id.signal_source_dialog_ok).visibility = View.GONE
            view!!.findViewById<View>(R.id.signal_source_dialog_cancel).visibility = View.GONE
            // 提示
            ToastUtils.showShort(resources.getString(R.string.sdcard_testing_tips))
        }
    }

    private fun initView() {
        val layoutManager = GridLayoutManager(context, 5)
        view!!.findViewById<RecyclerView>(R.id.rv_watermark).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rv_watermark).adapter = mAdapter
        // 多选模式
        mAdapter.setChoiceMode(2)
        // 取消按钮
        view!!.findViewById<View>(R.id.signal_source_dialog_cancel).setOnClickListener { dismiss() }
        view!!.findViewById<View>(R.id.signal_source_dialog_ok).isClickable = false
        // 确定按钮
        view!!.findViewById<View>(R.id.signal_source_dialog_ok).setOnClickListener {
            // Ignores a quick second tap so the same batch is not started twice.
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            val selectedWaterMarkList = allSelectedItem
            if (selectedWaterMarkList.size <= 0) {
                ToastUtils.showShort("请至少选择一个水印")
                return@setOnClickListener
            }
            mSpotsDialog = SpotsDialog(this@OverSeaWaterMarkDialog.context)
            mSpotsDialog?.show()


            // The counters and lists are shared with the callbacks, so they are reset before any
            // load starts; with 3 items ticked, size becomes 3 and index 0.
            results.clear()
            prepares.clear()

            size = selectedWaterMarkList.size
            index = 0
            for (imageFile in selectedWaterMarkList) {
                imageFile.originalUrl = imageFile.path
                // Loads run asynchronously, so the callbacks may arrive in any order after this
                // loop ends.
                GlideApp.with(this@OverSeaWaterMarkDialog)
                        .asBitmap()
                        .load(imageFile.path)
                        .override(320, 240)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                L.e("GLIDE", "glide load bitmap completed")
                                // The bitmap and its file are added together, so prepares[i]
                                // always pairs with results[i], in completion order rather than
                                // selection order.
                                prepares.add(bitmap)
                                results.add(imageFile)
                                onLoadFinished()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                L.e("GLIDE", "glide load bitmap failed")
                                // A failed load still counts towards the total, so the batch
                                // completes with the bitmaps that did load.
                                onLoadFinished()
                            }
                        })
            }
        }
    }

    // Counts one finished load, loaded or failed; the last one posts the batch and closes.
    private fun onLoadFinished() {
        // With 3 images ticked and one failing, index reaches 3 on the third callback and the
        // event carries 2 bitmaps and 2 files; an empty selection never gets here because the
        // click handler returns first.
        index++
        if (index == size) {
            dialog.dismiss()
            EventBus.getDefault()
                    .post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_TO_CAMERA, prepares, results))
            mSpotsDialog?.dismiss()
            dismiss()
        }
    }


    /**
     * 获取所有勾选
     */
    internal val allSelectedItem: List<ImageFile>
        get() {
            val itemList = mAdapter.list
            // The !! assumes the adapter's list holds no null entries.
            return itemList.filter { it!!.isChecked }
        }

    /**
     * 初始化adapter
     */
    private fun initAction() {
        mAdapter.setOnItemClickLinstener(object : SdCardWaterMarkAdapter.OnItemClickListener {
            override fun onItemViewClick(view: View, position: Int) {
                // With five already checked, tapping an unchecked cell only shows a toast, while
                // tapping a checked one still unchecks it.
                if (mAdapter.getCheckedCount() == 5 && !mAdapter.isPositionChecked(position)) {
                    ToastUtils.showShort(R.string.max_support_sticker_five)
                    return
                }
                choiceWaterMark(position)
            }
        })
    }

    /**
     * 点击选中
     */
    private fun choiceWaterMark(position: Int) {
        // 当前列表的数据
        for ((index, imageFile) in mAdapter.data.withIndex()) {
            // Only the item at the tapped position is flipped, and the adapter is told that
            // position.
            if (index == position) {
                imageFile.isChecked = !imageFile.isChecked
                mAdapter.updateCheckedIndex(position)
            }
        }
        // Refreshes the whole grid so every cell redraws its checked state.
        mAdapter.notifyDataSetChanged()
        view!!.findViewById<View>(R.id.signal_source_dialog_ok).isClickable = true
    }

    /**
     * 加载本地数据
     */
    private fun loadData(): ArrayList<ImageFile> {
        // The scan is asynchronous; its result arrives later in onResult.
        FileFilter.getImages(activity, object : FilterResultCallback<ImageFile> {
            override fun onResult(directories: List<Directory<ImageFile>>) {
                // Stops if the fragment has been detached from its activity before the scan
                // returns.
                if (activity == null) {
                    return
                }
                mPicData = refreshData(directories)
                // An empty scan hides the OK button, so nothing can be confirmed.
                if (mPicData.size == 0) {
                    ToastUtils.showShort(R.string.sdcard_picture_testing_tips)
                    val ok = view!!.findViewById<TextView>(R.id.signal_source_dialog_ok)
                    ok.visibility = View.GONE
                }
            }
        })
        // Returns the list held before this scan, because the callback replaces mPicData only
        // later.
        return mPicData
    }

    /**
     * @param directories directories
     */
    private fun refreshData(directories: List<Directory<ImageFile>>): ArrayList<ImageFile> {
        val images = ArrayList<ImageFile>()
        for (dir in directories) {
            val files = dir.files
            // Files with a size of 0 are left out of the grid.
            files.filter { it!!.size != 0L }
                    .forEach { images.add(it) }
        }

        // 将原来选中的处理
        for (imageFile in mSelectedList) {
            // Matches earlier selections by ImageFile equality and marks them with isSelected, not
            // isChecked.
            val selectedIndex = images.indexOf(imageFile)
            if (selectedIndex != -1) {
                images[selectedIndex]!!.isSelected = true
            }
        }

        mAdapter!!.setData(images)
        mAdapter!!.notifyDataSetChanged()

        return images
    }

    companion object {

        /**
         * Returns a new dialog with no arguments.
         */
        fun get(): OverSeaWaterMarkDialog {
            return OverSeaWaterMarkDialog()
        }
    }


}
