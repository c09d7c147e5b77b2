/*
 * Shows a list of people tied to the current user's shares, and lets the user send a share link
 * through the system chooser. init wires the views, builds the inner adapter and asks the
 * presenter for the list. The presenter answers through the ShareCountView callbacks, and
 * getShareSuccess replaces the adapter's rows and redraws them. The share button builds the link
 * from the logged-in user's name and encrypted id. Two CoordinatorLayout behaviors follow an
 * AppBarLayout sibling, and TitleBehavior fades a title background as the bar moves.
 */
package tv.ralrorix.assistant.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralrorix.stream.L

import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_share.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.presenter.ShareCuntPresenter
import tv.ralrorix.assistant.utils.DensityUtil
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.ShareCountView
import tv.ralrorix.lib.entities.model.SharePersonBean
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.entities.response.ShareCountResponse
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.utils.AESCBCUtil

class ShareActivity : BaseMvpActivity<ShareCuntPresenter>(), ShareCountView {
    /**
     * Created in init and filled from getShareSuccess; it is null until init runs, hence the safe
     * calls.
     */
    var adpter: ShareCountAdapter?=null
    private var mCurrentPosition = 0
    private var mSuspensionBarHeight = 0

    override fun initPresenter(): ShareCuntPresenter {
        return ShareCuntPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {

        setFullScreenShow(BaseActivity.FullScreenMode.WITHTITLE)
        adpter = ShareCountAdapter(this)
        // The adapter already exists at this point, so a reply arriving through getShareSuccess
        // has somewhere to put its rows.
        mPresenter.getShareCount("1","2000")
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adpter

        tv_back.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            finish()
        }
        btn_share.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The cast takes whatever getUser returns as a User, so this click expects a logged-in
            // account.
            val user = App.instance().accountService().getUser() as User
            // Both name and encrypted id go into the query string of the shared link, so each is
            // URL-encoded as UTF-8.
            val name = URLEncoder.encode(user.username, "UTF-8")
            val id = URLEncoder.encode(AESCBCUtil.encrypt(user.id.toString()), "UTF-8")
            L.d("AESCBCUtil","user.id======="+user.id+"===="+id)
            val intent = Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The text is the base URL from ApiBase followed by a landing route carrying sourceId
            // and name parameters.
            intent.putExtra(Intent.EXTRA_TEXT,ApiBase.yunxizhiboUrl()+"#/landing?sourceId="+id+"&name="+name);
            startActivity(Intent.createChooser(intent, "分享"));
        }
        // Status bar height plus 48dp in pixels, the same figure TitleBehavior computes for
        // itself.
        titleHeight = DensityUtil.getStatusBarHeight(this)+DensityUtil.dip2px(this,48f)

    }

    override fun getShareSuccess(response: ShareCountResponse) {
        // setDataList does not notify the view, so the redraw on the next line is what makes new
        // rows appear.
        adpter?.setDataList(response.list!!)
        adpter?.notifyDataSetChanged()
    }

    override fun getShareFailure(code: Int, msg: String?) {

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItemData(info: SharePersonBean) {
            itemView.findViewById<TextView>(R.id.tv_name).text=info.username
        }
    }

    var titleHeight=0

    /**
     * Keeps its own copy of the rows; setDataList clears and refills it, so each response replaces
     * the list rather than appending to it.
     */
    inner class ShareCountAdapter(val context: Context) : RecyclerView.Adapter<MyViewHolder>() {

        private var mDataList = ArrayList<SharePersonBean>()
        private var mHolder: MyViewHolder? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_person, parent, false))
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            mHolder = holder
            holder.bindItemData(mDataList[position])
        }

        fun setDataList(list: ArrayList<SharePersonBean>) {
            mDataList.clear()
            mDataList.addAll(list)
        }

    }


    override fun setLayoutResource(): Int {
        return R.layout.activity_share
    }

    /**
     * Makes the child's layout depend on any AppBarLayout sibling; onDependentViewChanged reports
     * a change but leaves the child as it is.
     */
    class FooterBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
        override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
            return dependency is AppBarLayout
        }

        override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View):
                Boolean {
            return true

        }
    }

    /**
     * Fades the child's background with the app bar's position, using the status bar plus 48dp as
     * the reference height.
     */
    class TitleBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
        override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
            return dependency is AppBarLayout
        }

        var titleHeight=0

         init {
           titleHeight = DensityUtil.getStatusBarHeight(context)+DensityUtil.dip2px(context,48f)
        }

        override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View):
                Boolean {
            // Alpha is titleHeight minus the bar's y. With titleHeight 200: y 0 gives 200; y -55
            // gives 255; y -100 gives 355, which the else branch clamps to 255. Any y above 200
            // makes i negative, and the alpha is left as it was.
            val i = titleHeight - dependency.getY().toInt()
            if (i in 0..255) {
                child.background.setAlpha(i)
            }else if(i < 0){
            }else {
                child.background.setAlpha(255)
            }

            return true
        }
    }

}
