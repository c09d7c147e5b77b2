/*
 * Lets the user manage two saved background galleries, one of pictures and one of videos. Each
 * gallery is a list of LocalGalleryInfo entries shown in a four-column grid and stored as JSON in
 * SharedPreferences through SPUtils. In both grids a click at index 0 opens ImagePicker and a
 * click at index 1 toggles the delete icons, while entries of type 2 hold picked file paths after
 * those two. Picker results come back through onActivityResult and go to the list of whichever tab
 * getCurrentTab reports, and getCurrentTab reads that from which tab button has a background.
 * Adds, deletes, drags and swipes write the changed list back to preferences, and Save hands the
 * picture list to the caller as JSON.
 */
package tv.ralrorix.assistant.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.lcw.library.imagepicker.ImagePicker
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.ralrorix.stream.utils.GsonUtils

import java.io.File
import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_bg_list.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.adapter.GalleryPicListAdapter
import tv.ralrorix.assistant.adapter.GalleryVideoListAdapter
import tv.ralrorix.assistant.base.BaseCurrencyAdapter
import tv.ralrorix.assistant.base.BaseNotifyActivity
import tv.ralrorix.assistant.utils.GlideLoader
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.model.LocalGalleryInfo
import tv.ralrorix.lib.utils.UiUtil

/**
 * Tab state is kept in the tab buttons' backgrounds, not in a field. The click handlers in
 * initAction must set one background and clear the other, or getCurrentTab gives the wrong answer.
 */
class BgListActivity : BaseNotifyActivity() {

    private var mPicAdapter: GalleryPicListAdapter? = null
    private var mVideoAdapter: GalleryVideoListAdapter? = null
    private var mCurrentChoosePic: LocalGalleryInfo = LocalGalleryInfo()
    private var mCurrentChooseVideo: LocalGalleryInfo = LocalGalleryInfo()
    private var isShowPhotoDeleteIcon = false
    private var isShowVideoDeleteIcon = false
    /**
     * Paths from the latest picker result. onActivityResult fills it, and displayPicGalleryRes and
     * displayVideoGalleryRes then read it.
     */
    private var mImagePaths: ArrayList<String>? = null

    /**
     * Backing lists for the two grids. Each adapter receives its list through setData, and changes
     * here are paired with setData or a notify call so the grid stays in step.
     */
    private var mLocalPicGalleryList: ArrayList<LocalGalleryInfo> = ArrayList<LocalGalleryInfo>()
    private var mLocalVideoGalleryList: ArrayList<LocalGalleryInfo> = ArrayList<LocalGalleryInfo>()

    /**
     * Shared by the picture and video pickers. onActivityResult tells them apart by the current
     * tab.
     */
    private val REQUEST_SELECT_IMAGES_CODE = 0x01

    override fun setLayoutResource(): Int {
        return R.layout.activity_bg_list

    }

    /**
     * initView must run before initAction, because initAction attaches listeners to mPicAdapter
     * and initView is what creates it. The video adapter is only built later, when the video tab
     * is tapped.
     */
    override fun init(savedInstanceState: Bundle?) {
        initData()
        initView()
        initAction()
    }

    /**
     * Loads the saved picture list. If it is empty, a single type-1 entry is added so that
     * position 0 exists for the add click.
     */
    private fun initData() {
        mLocalPicGalleryList = ArrayList<LocalGalleryInfo>()
        mLocalPicGalleryList = getLocalPicGallery()
        if (mLocalPicGalleryList!!.size == 0) {
            mLocalPicGalleryList!!.add(LocalGalleryInfo().apply {
                type = 1
            })
        }
    }

    private fun initView() {


        rv_bg_gallery_pic?.apply {
            layoutManager = GridLayoutManager(LibApplication.instance(), 4)
        }
        mPicAdapter = GalleryPicListAdapter(LibApplication.instance())

        // Long-press dragging is enabled, and onItemMove below keeps the first two positions
        // fixed.
        rv_bg_gallery_pic!!.setLongPressDragEnabled(true)
        rv_bg_gallery_pic?.adapter = mPicAdapter
        mPicAdapter!!.setData(mLocalPicGalleryList)

        val mOnItemMoveListener: OnItemMoveListener = object : OnItemMoveListener {
            override fun onItemMove(
                srcHolder: RecyclerView.ViewHolder,
                targetHolder: RecyclerView.ViewHolder
            ): Boolean {
                // 此方法在Item拖拽交换位置时被调用。
                // 第一个参数是要交换为之的Item的ViewHolder，第二个是目标位置的Item的ViewHolder。
                // 交换数据，并更新adapter。
                val fromPosition = srcHolder.adapterPosition
                val toPosition = targetHolder.adapterPosition
                // Positions 0 and 1 are the cells whose clicks open the picker and toggle delete
                // icons, so any move that touches either one is refused. For example, dragging
                // position 3 onto 1 returns false and nothing changes.
                if (toPosition == 0 || fromPosition == 0) {
                    return false
                }

                if (toPosition == 1 || fromPosition == 1) {
                    return false
                }

                // The new order is saved at once, so it survives even if the user leaves with
                // Cancel.
                Collections.swap(mLocalPicGalleryList, fromPosition, toPosition)
                saveLocalPicGallery(mLocalPicGalleryList)
                mPicAdapter!!.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
                // 此方法在Item在侧滑删除时被调用。
                // 从数据源移除该Item对应的数据，并刷新Adapter。
                val position = srcHolder.adapterPosition
                // A swipe removes the entry from the list, updates the grid and then saves, in
                // that order.
                mLocalPicGalleryList!!.removeAt(position)
                mPicAdapter!!.notifyItemRemoved(position)
                saveLocalPicGallery(mLocalPicGalleryList)
            }
        }

        rv_bg_gallery_pic!!.setOnItemMoveListener(mOnItemMoveListener);

    }

    /**
     * Only the visible tab's list is checked again here; the other list is left as it is.
     */
    override fun onResume() {
        super.onResume()
        if (getCurrentTab() == photo) {
            rv_bg_gallery_pic?.adapter = mPicAdapter
            // Drop local entries (type 2) whose file no longer exists
            mLocalPicGalleryList = ArrayList(mLocalPicGalleryList!!.filter { it.type != 2 || File(it.path).exists() })
            // Returning to the screen hides the delete icons and clears the selection on every
            // picture entry. It also resets the toggle flag, so the next tap at index 1 shows the
            // icons again.
            isShowPhotoDeleteIcon = false
            mLocalPicGalleryList.apply {
                forEach {
                    it.showDeleteIcon = false
                    it.isSelect = false
                }
            }

            // A size of two means only the leading pair is left after filtering, so the second
            // entry is dropped and the list goes back to its single-entry form. Example: [type 1,
            // type 0, missing file] filters to two entries, then becomes one.
            if (mLocalPicGalleryList!!.size == 2) {
                mLocalPicGalleryList!!.removeAt(mLocalPicGalleryList!!.size -1)
            }

            mPicAdapter!!.setData(mLocalPicGalleryList)
        } else if (getCurrentTab() == video) {
            rv_bg_gallery_video?.adapter = mVideoAdapter
            mLocalVideoGalleryList = ArrayList(mLocalVideoGalleryList!!.filter { it.type != 2 || File(it.path).exists() })
            if (mLocalVideoGalleryList!!.size == 2) {
                mLocalVideoGalleryList!!.removeAt(mLocalVideoGalleryList!!.size -1)
            }
            mVideoAdapter!!.setData(mLocalVideoGalleryList)
        }
    }

    /**
     * Rebuilds the video grid from the saved video list on each tap of the video tab, with a new
     * adapter and new listeners each time. It applies the same missing-file filter, two-entry
     * collapse and empty seed as the picture side.
     */
    private fun setVideoView() {
        mLocalVideoGalleryList = ArrayList<LocalGalleryInfo>()
        mLocalVideoGalleryList = getLocalVideoGallery()

        // Drop local entries (type 2) whose file no longer exists
        mLocalVideoGalleryList = ArrayList(mLocalVideoGalleryList!!.filter { it.type != 2 ||File(it.path).exists() })

        if (mLocalVideoGalleryList!!.size == 2) {
            mLocalVideoGalleryList!!.removeAt(mLocalVideoGalleryList!!.size -1)
        }

        if (mLocalVideoGalleryList!!.size == 0) {
            mLocalVideoGalleryList!!.add(LocalGalleryInfo().apply {
                type = 1
            })
        }
        rv_bg_gallery_video?.apply {
            layoutManager = GridLayoutManager(LibApplication.instance(), 4)
        }
        mVideoAdapter = GalleryVideoListAdapter(LibApplication.instance())
        rv_bg_gallery_video?.adapter = mVideoAdapter
        mVideoAdapter!!.setData(mLocalVideoGalleryList)


        mVideoAdapter?.setOnItemClickListener(object : BaseCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }

                when (position) {
                    0 -> {
                        // Video picker: videos only, up to 6 per pick, using the shared request
                        // code. The result reaches displayVideoGalleryRes because the video tab is
                        // current.
                        ImagePicker.getInstance()
                            .setTitle("背景选择")
                            .showCamera(true) // 是否显示相机
                            .showImage(false) // 是否展示图片
                            .showVideo(true) // 是否展示视频
                            .setMaxCount(6) // 最大选择图片数量
                            .setSingleType(true)
                            .setImageLoader(GlideLoader()) // 设置自定义图片加载器
                            .start(this@BgListActivity, REQUEST_SELECT_IMAGES_CODE) // REQEST_SELECT_IMAGES_CODE为Intent调用的requestCode
                    }
                    1 -> {
                        // Flips the flag and passes it to every video entry through
                        // showDeleteIcon.
                        isShowVideoDeleteIcon = !isShowVideoDeleteIcon
                        if (isShowVideoDeleteIcon) {
                            showDeleteIcon(video, true)
                        } else {
                            showDeleteIcon(video, false)
                        }
                    }
                    else -> {

                    }
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })

        mVideoAdapter!!.setOnItemDeleteClickListener(object:GalleryVideoListAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteViewClick(view: View, position: Int) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                rv_bg_gallery_video?.adapter = mVideoAdapter
                mLocalVideoGalleryList.removeAt(position)
                mVideoAdapter!!.remove(position)

                // If a deletion leaves two entries, the entry just before the deleted slot is
                // removed too. Example: deleting position 2 from [type 1, type 0, clip] leaves two
                // entries, so position 1 also goes and the list becomes [type 1].
                if (mLocalVideoGalleryList!!.size == 2) {
                    mLocalVideoGalleryList!!.removeAt(position -1)
                    mVideoAdapter!!.remove(position -1)
                }
                saveLocalVideoGallery(mLocalVideoGalleryList)
            }
        })
    }

    /**
     * Wires up tab switching, Cancel, Save and the picture grid's listeners. Only the video tab
     * rebuilds its grid on a tap; the picture tab just changes visibility.
     */
    private fun initAction() {
        tv_pic.setOnClickListener {
            tv_pic.setBackground(getResources().getDrawable(R.drawable.bg_button_select_blue))
            tv_video.setBackground(null)
            rv_bg_gallery_pic.visibility = View.VISIBLE
            rv_bg_gallery_video.visibility = View.GONE
            tv_photo_limit_tips.visibility = View.VISIBLE
            tv_video_limit_tips.visibility = View.GONE
        }
        tv_video.setOnClickListener {
            tv_pic.setBackground(null)
            tv_video.setBackground(getResources().getDrawable(R.drawable.bg_button_select_blue))
            rv_bg_gallery_pic.visibility = View.GONE
            rv_bg_gallery_video.visibility = View.VISIBLE
            tv_photo_limit_tips.visibility = View.GONE
            tv_video_limit_tips.visibility = View.VISIBLE
            setVideoView()
        }

        tv_cancel.setOnClickListener {
            finish()
        }

        // Returns the current picture list as JSON under galleryList with RESULT_OK. The video
        // list is not put in the Intent; it is only saved in preferences.
        tv_save.setOnClickListener {
            val intent: Intent = Intent()
            intent.putExtra("galleryList", GsonUtils.toJson(mLocalPicGalleryList))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mPicAdapter?.setOnItemClickListener(object : BaseCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }

                when (position) {
                    0 -> {
                        // The list holds the two leading entries plus the pictures, so 12 entries
                        // means 10 pictures, which is the number the toast shows.
                        if (mLocalPicGalleryList!!.size >= 12) {
                            ToastUtils.showShort("最多能添加10张图片")
                            return
                        }
                        // The pick allowance is the room left up to 12 entries. With 5 entries it
                        // is 7. With one entry it is 10, because displayPicGalleryRes first adds
                        // the type-0 entry, which leaves room for exactly 10.
                        val picNum = if (mLocalPicGalleryList!!.size > 1) {
                            12 - mLocalPicGalleryList!!.size
                        } else {
                            10
                        }

                        ImagePicker.getInstance()
                            .setTitle("背景选择")
                            .showCamera(true) // 是否显示相机
                            .showImage(true) // 是否展示图片
                            .showVideo(false) // 是否展示视频
                            .setMaxCount(picNum) // 最大选择图片数量
                            .setSingleType(true)
                            .setImageLoader(GlideLoader()) // 设置自定义图片加载器
                            .start(this@BgListActivity, REQUEST_SELECT_IMAGES_CODE) // REQEST_SELECT_IMAGES_CODE为Intent调用的requestCode
                    }
                    1 -> {
                        isShowPhotoDeleteIcon = !isShowPhotoDeleteIcon
                        if (isShowPhotoDeleteIcon) {
                            showDeleteIcon(photo, true)
                        } else {
                            showDeleteIcon(photo, false)
                        }
                    }
                    else -> {

                    }
                }
            }
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(60)
                return false
            }
        })

        mPicAdapter!!.setOnItemDeleteClickListener(object:GalleryPicListAdapter.OnItemDeleteClickListener{
            override fun onItemDeleteViewClick(view: View, position: Int) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                rv_bg_gallery_pic?.adapter = mPicAdapter
                mLocalPicGalleryList.removeAt(position)
                mPicAdapter!!.remove(position)

                // Same delete rule as the video grid: when two entries remain, the entry just
                // before the deleted position is removed as well, and then the list is saved.
                if (mLocalPicGalleryList!!.size == 2) {
                    mLocalPicGalleryList!!.removeAt(position -1)
                    mPicAdapter!!.remove(position -1)
                }
                saveLocalPicGallery(mLocalPicGalleryList)
            }

        })
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Both pickers return here with their paths under selectItems. Any result code other than
     * RESULT_OK leaves both lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == Activity.RESULT_OK) {
            mImagePaths = data!!.getStringArrayListExtra("selectItems")
            val stringBuffer = StringBuffer()
            stringBuffer.append("当前选中图片路径：\n\n")
            var i = 0
            val size = mImagePaths?.size
            while (i < size!!) {
                stringBuffer.append(mImagePaths!![i])
                    .append("\n\n")
                ++i
            }
            // The video tab sends the whole selection to the video list, since both pickers share
            // one request code. Otherwise every path is treated as a
            // picture.
            if (getCurrentTab() == video) {
                displayVideoGalleryRes()
            } else {
                displayPicGalleryRes()
            }
        }

    }

    /**
     * Sets showDeleteIcon on every entry of the chosen list and hands the list to the adapter
     * again so all cells redraw. Any type other than video targets the picture list.
     */
    fun showDeleteIcon(type:String, show:Boolean) {
        if (type == video) {
            mLocalVideoGalleryList.forEach { it.showDeleteIcon = show }
            rv_bg_gallery_video?.adapter = mVideoAdapter
            mVideoAdapter!!.setData(mLocalVideoGalleryList)
        } else {
            mLocalPicGalleryList.forEach { it.showDeleteIcon = show }
            rv_bg_gallery_pic?.adapter = mPicAdapter
            mPicAdapter!!.setData(mLocalPicGalleryList)
        }
    }

    private fun displayPicGalleryRes() {
        // A one-entry list has no index-1 entry yet, so a type-0 entry is added before the first
        // picks. This keeps new paths from landing at position 1.
        if (mLocalPicGalleryList.size == 1) {
            mLocalPicGalleryList.add(LocalGalleryInfo().apply {
                type = 0
            })
        }

        // Each picked path becomes a type-2 entry, appended after the leading pair.
        mImagePaths?.forEach { localPic ->
            val info = LocalGalleryInfo().apply {
                type = 2
                path = localPic
            }

            if (mLocalPicGalleryList.size >= 12) {
                return
            }
            mLocalPicGalleryList.add(info)
        }
        rv_bg_gallery_pic?.adapter = mPicAdapter
        mPicAdapter!!.setData(mLocalPicGalleryList)
        saveLocalPicGallery(mLocalPicGalleryList)
    }

    /**
     * Works like displayPicGalleryRes but for videos, with a cap of 8 entries, which is 6 videos
     * beyond the two leading ones.
     */
    private fun displayVideoGalleryRes() {
        if (mLocalVideoGalleryList.size == 1) {
            mLocalVideoGalleryList.add(LocalGalleryInfo().apply {
                type = 0
            })
        }

        mImagePaths?.forEach { localPic ->
            val info = LocalGalleryInfo().apply {
                type = 2
                path = localPic
            }

            // At the cap, each remaining path is skipped with its own toast and the loop
            // continues, so the grid update and save below still run. Example: with 7 entries and
            // 3 picks, one is added and two toasts are shown.
            if (mLocalVideoGalleryList.size >= 8) {
                ToastUtils.showShort("超过数量限制，添加失败")
                return@forEach
            }
            mLocalVideoGalleryList.add(info)
        }
        rv_bg_gallery_video?.adapter = mVideoAdapter
        mVideoAdapter!!.setData(mLocalVideoGalleryList)
        saveLocalVideoGallery(mLocalVideoGalleryList)
    }

    /**
     * Overwrites the stored JSON with the whole list. Pictures and videos use separate SpConstant
     * keys.
     */
    private fun saveLocalPicGallery(localPicGalleryList: ArrayList<LocalGalleryInfo>) {
        SPUtils.getInstance().put(SpConstant.GALLERY_PHOTO, GsonUtils.toJson(localPicGalleryList))
    }

    private fun getLocalPicGallery(): ArrayList<LocalGalleryInfo> {
        val resultJson = SPUtils.getInstance().getString(SpConstant.GALLERY_PHOTO)
        // When the stored string is empty, the method returns the current in-memory list object
        // itself, so the fresh list created in initData is the one kept.
        if (resultJson == "") {
            return mLocalPicGalleryList
        }

        return GsonUtils.jsonToArrayList(resultJson, LocalGalleryInfo::class.java)
    }

    private fun saveLocalVideoGallery(localVideoGalleryList: ArrayList<LocalGalleryInfo>) {
        SPUtils.getInstance().put(SpConstant.GALLERY_VIDEO, GsonUtils.toJson(localVideoGalleryList))
    }

    /**
     * Mirror of getLocalPicGallery for the video key, returning mLocalVideoGalleryList when the
     * stored string is empty.
     */
    private fun getLocalVideoGallery(): ArrayList<LocalGalleryInfo> {
        val resultJson = SPUtils.getInstance().getString(SpConstant.GALLERY_VIDEO)
        if (resultJson == "") {
            return mLocalVideoGalleryList
        }

        return GsonUtils.jsonToArrayList(resultJson, LocalGalleryInfo::class.java)
    }

    /**
     * Returns an empty string when neither button has a background. In that case onActivityResult
     * and showDeleteIcon act on the picture list, and onResume does nothing.
     */
    private fun getCurrentTab() : String {
        return when {
            tv_pic.background != null -> {
                photo
            }
            tv_video.background != null -> {
                video
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Tab keys compared in getCurrentTab, onResume, onActivityResult and showDeleteIcon.
     */
    companion object {
        val photo = "photo"
        val video = "video"
    }
}
