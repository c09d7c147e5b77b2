/*
 * A bottom dialog that lets the user pick local images as watermarks and sends them as one batch.
 * On creation it sizes a four-column grid, checks that storage is present, and scans images
 * asynchronously into the adapter. Tapping an item toggles its checked state, with at most five
 * checked. OK decodes every checked file to a 320x240 bitmap with Glide and counts each finished
 * load in index against size. When the last load finishes, a WaterMarkEvent carrying the bitmaps
 * and their files is posted and the dialog closes.
 */
package tv.ralrorix.assistant.widget.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ralrorix.stream.L

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.portrait_dialog_local_photo_album.*

import org.greenrobot.eventbus.EventBus

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.adapter.PortraitLocalPhotoAlbumAdapter
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.glide.GlideApp
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.utils.StorageUtils
import tv.ralrorix.lib.widget.filefilter.FileFilter
import tv.ralrorix.lib.widget.filefilter.callback.FilterResultCallback
import tv.ralrorix.lib.widget.filefilter.entity.Directory
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile

class PortraitLocalPhotoAlbumDialog : BaseBottomDialog() {

    companion object {
        fun get(): PortraitLocalPhotoAlbumDialog {
            return PortraitLocalPhotoAlbumDialog()
        }
    }

    /**
     * index counts loads finished in the current batch and size is that batch's total. Both are
     * reset on each OK press and compared in onLoadFinished.
     */
    var index: Int = 0
    var mSpotsDialog: SpotsDialog? = null
    var size: Int = 0
    private val mAdapter = PortraitLocalPhotoAlbumAdapter(App.instance())

    var mSelectedList: ArrayList<ImageFile> = arrayListOf()
    var mPicData: ArrayList<ImageFile> = arrayListOf()

    /**
     * Both lists are filled together only on a successful load, so equal positions pair a bitmap
     * with its file, in completion order. They are shorter than size when some loads fail.
     */
    val prepares = arrayListOf<Bitmap>()
    val results = arrayListOf<ImageFile>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView attaches the adapter before initData can start the scan whose callback calls
        // mAdapter.setData.
        initView()
        initData()
        initAction()
    }

    private fun initData() {
        //检查SD卡
        val list = StorageUtils.getStorageData(App.instance())!!
        // With no storage entries, both buttons are hidden and no scan is started.
        if (list.size > 0) {
            signal_source_dialog_ok.visibility = View.VISIBLE
            signal_source_dialog_cancel.visibility = View.VISIBLE
            loadData()
        } else {
            signal_source_dialog_ok.visibility = View.GONE
            signal_source_dialog_cancel.visibility = View.GONE
            //SD卡状态检查提示
            ToastUtils.showShort(resources.getString(R.string.sdcard_testing_tips))
        }
    }

    private fun initView() {
        val screenHeight = ScreenUtils.getScreenHeight()
        val layoutParams = rv_watermark.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The list takes 65% of the screen height; for example, 1920 px gives 1248.
        layoutParams.height = (screenHeight * 0.65).toInt()
        rv_watermark.layoutParams = layoutParams
        val gridLayoutManager = GridLayoutManager(context, 4)
        rv_watermark.layoutManager = gridLayoutManager
        rv_watermark.adapter = mAdapter
        mAdapter.setChoiceMode(2)
        signal_source_dialog_cancel.setOnClickListener {
            dismiss()
        }

        signal_source_dialog_ok.isClickable = false
        signal_source_dialog_ok.setOnClickListener {
            // Repeated quick taps are dropped, so one batch is not started twice.
            if (UiUtil.isFastDoubleClick())
                return@setOnClickListener
            val allSelectedItem = getAllSelectedItem()
            if (allSelectedItem.isEmpty()) {
                ToastUtils.showShort("请至少选择一个水印")
                return@setOnClickListener
            }
            mSpotsDialog = SpotsDialog(context)
            mSpotsDialog?.show()


            results.clear()

            prepares.clear()

            // size is fixed before any load is started, so onLoadFinished always compares index
            // against the full batch count.
            size = allSelectedItem.size
            index = 0

            for (file in allSelectedItem) {
                // originalUrl is set to the local path before loading, so each file in the posted
                // results carries it.
                file.originalUrl = file.path
                GlideApp.with(this@PortraitLocalPhotoAlbumDialog)
                        .asBitmap()
                        .load(file.path)
                        .override(320, 240)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                L.e("GLIDE", "glide load bitmap completed")
                                // Failed loads also count. The event waits until every
                                // selected file has finished loading.
                                prepares.add(resource)
                                results.add(file)
                                onLoadFinished()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                L.e("GLIDE", "glide load bitmap failed")
                                onLoadFinished()
                            }

                        })

            }
        }
    }

    // Counts one finished load, loaded or failed; the last one posts the batch and closes.
    private fun onLoadFinished() {
        // For example, with 3 files selected and one failing, index reaches 3 on the third
        // callback, and the event then carries 2 bitmaps and 2 files.
        index++

        if (index == size) {
            //finish
            dialog!!.dismiss()
            EventBus.getDefault().post(WaterMarkEvent(WaterMarkEvent.WATER_MARK_TO_CAMERA, prepares, results))
            mSpotsDialog?.dismiss()
            dismiss()
        }
    }

    /**
     * This scans the whole adapter list on each call and returns the checked items in adapter
     * order; an empty result means nothing is checked.
     */
    fun getAllSelectedItem(): List<ImageFile> {
        val arrayList = arrayListOf<ImageFile>()
        for (imageFile in mAdapter.getList()) {
            if (imageFile.isChecked) {
                arrayList.add(imageFile)
            }
        }
        return arrayList
    }

    /**
     * 事件交互方面
     */
    private fun initAction() {
        mAdapter.setOnItemClickLinstener(object : PortraitLocalPhotoAlbumAdapter.OnItemClickListener {
            override fun onItemViewClick(view: View, position: Int) {

                // The cap only blocks new checks. With five already checked, tapping a checked
                // item still reaches choiceWaterMark and unchecks it.
                if (mAdapter.getCheckedCount() == 5 && !mAdapter.isPositionChecked(position))
                    ToastUtils.showShort(R.string.max_support_sticker_five)
                else {
                    choiceWaterMark(position)
                }


            }

        })

    }

    /**
     * Only the item at position is toggled, and its index is reported to the adapter, but the
     * whole list is redrawn.
     */
    private fun choiceWaterMark(position: Int) {
        val arrayList = mAdapter.getData()

        arrayList.forEachIndexed { index, item ->
            if (index == position) {
                item.isChecked = !item.isChecked
                mAdapter.updateCheckedIndex(position)
            }

        }

        mAdapter.notifyDataSetChanged()

        signal_source_dialog_ok.isClickable = true
    }

    override fun bindView(v: View?) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.portrait_dialog_local_photo_album
    }

    /**
     * 加载图片数据
     */
    private fun loadData(): ArrayList<ImageFile> {

        // The scan is asynchronous, and onResult runs after loadData has already returned.
        FileFilter.getImages(activity, object : FilterResultCallback<ImageFile> {
            override fun onResult(directories: MutableList<Directory<ImageFile>>) {
                // skip when the activity is already gone
                if (activity == null) return
                // Each result replaces mPicData and the adapter data. An empty result hides only
                // the OK button, not the cancel button.
                mPicData = refreshData(directories)
                if (mPicData.size == 0) {
                    //打开图库提示
                    ToastUtils.showShort(R.string.sdcard_picture_testing_tips)
                    signal_source_dialog_ok.visibility = View.GONE
                }
            }

        })

        return mPicData
    }


    /**
     * This flattens all directories into one list and drops zero-size files. For example,
     * directories [a (0 bytes), b] and [c] give [b, c]. Files still present from mSelectedList are
     * then marked selected.
     */
    private fun refreshData(directories: MutableList<Directory<ImageFile>>): ArrayList<ImageFile> {
        val imageFiles: MutableList<ImageFile> = ArrayList()
        for (i in directories.indices) {
            val directory = directories[i]
            val temp: MutableList<ImageFile> = ArrayList()
            for (imageFile in directory.files) {
                if (imageFile.size != 0L) {
                    temp.add(imageFile)
                }
            }
            imageFiles.addAll(temp)
        }
        val newCheckIndexs: MutableList<Int> = ArrayList()
        for (file in mSelectedList) {
            // indexOf relies on ImageFile equality and returns -1 for files missing from the new
            // scan; those are filtered out next.
            newCheckIndexs.add(imageFiles.indexOf(file))
        }
        val tempIndexes: MutableList<Int> = ArrayList()
        for (checkIndex in newCheckIndexs) {
            if (checkIndex != -1) {
                tempIndexes.add(checkIndex)
            }
        }

        for (integer in tempIndexes) {
            imageFiles[integer].isSelected = true
        }

        mAdapter.setData(imageFiles)
        mAdapter.notifyDataSetChanged()
        return imageFiles as ArrayList<ImageFile>
    }

    interface OnItemClickListener {
        fun onItemViewClick(view: View, position: Int)
    }


    override fun onStart() {
        super.onStart()
        if (dialog!!.window != null) {
            // The dialog window is 80% of the screen height; for example, 1920 px gives 1536,
            // against the grid's 65%.
            val height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }
}
