/*
 * Base screen for an MVP pattern. onCreate inflates the subclass layout, takes the subclass
 * presenter and attaches this activity to it as its view, registers with AppManager, then runs
 * initData before initView. The delivery bundle holds incoming Router extras, and the receiver
 * bundle collects values passed onward to login. onDestroy undoes the attach and registration. The
 * remaining helpers drive optional title-bar views, a reusable loading dialog, status-bar sizing
 * and a GPS prompt.
 */
package com.velmero.farmer.views.base

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.utils.StatusBarUtils
import com.velmero.farmer.views.widgets.MessageDialog
import com.velmero.farmer.views.widgets.loading.LoadingDialog

/**
 * Needed for the `this as L` cast in onCreate, which cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseActivity<L : MvpView,T:BasePresenter<L>> : AppCompatActivity() ,MvpView{

    val TAG = javaClass.name
    /**
     * Stays null when getChildPresent returns null, so every presenter call goes through a safe
     * call.
     */
    open var mPresenter: T? = null
    /**
     * Filled by initData, then cleared and set to null in onDestroy.
     */
    var mDeliveryData: Bundle? = null
    /**
     * Starts empty in initData; goToLogin writes into it and passes it on.
     */
    var mReceiverData: Bundle? = null
    /**
     * Created on first use and reused, so only one loading dialog exists per activity.
     */
    private var mLoadingDialog : LoadingDialog? = null
    val presenter: T? get() = mPresenter
    val deliveryData: Bundle? get() = mDeliveryData
    val receiverData: Bundle? get() = mReceiverData
    val tag: String get() = TAG
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())
        // The presenter is attached before initData and initView, so both may call it. A subclass
        // that does not implement L fails on the cast.
        mPresenter = getChildPresent()
        mPresenter?.attachView(this as L)

        AppManager.addActivity(this)
        // Runs before initView so views can read deliveryData.
        initData()

        initView()
    }
    abstract fun getLayoutID():Int
    abstract fun getChildPresent():T?
    open fun initView(){

    }

    /**
     * Works on the layout's R.id.title_text. The color is a resource id, black by default.
     */
    fun setTitle(title: String?,@ColorRes color:Int = R.color.black){
        if(findViewById<TextView>(R.id.title_text)!=null)  findViewById<TextView>(R.id.title_text)?.text = title
        findViewById<TextView>(R.id.title_text).setTextColor(resources.getColor(color))
    }

    fun setTitleAndColor(title: String?, @ColorRes color: Int = R.color.black) = setTitle(title, color)

    /**
     * Open hooks: the base lookup searches the hierarchy on every call, and clearViewCache does
     * nothing.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    open fun clearViewCache() {}

    /**
     * Shows right_img, sets its drawable and routes its clicks to onRightClick. Each step is
     * skipped if the layout has no such view.
     */
    fun setRightImage(@DrawableRes imgId:Int){
        if(findViewById<ImageView>(R.id.right_img)!=null) findViewById<ImageView>(R.id.right_img)?.visibility = View.VISIBLE
        if(findViewById<ImageView>(R.id.right_img)!=null) findViewById<ImageView>(R.id.right_img)?.setImageResource(imgId)
        if(findViewById<ImageView>(R.id.right_img)!=null) findViewById<ImageView>(R.id.right_img)?.setOnClickListener { onRightClick() }
    }

    /**
     * Same pattern as setRightImage, applied to the right_txt text view.
     */
    fun setRightText(text :String,@ColorRes color:Int = R.color.black) {
        if(findViewById<TextView>(R.id.right_txt)!=null) findViewById<TextView>(R.id.right_txt)?.visibility = View.VISIBLE
        if(findViewById<TextView>(R.id.right_txt)!=null) findViewById<TextView>(R.id.right_txt)?.text = text
        if(findViewById<TextView>(R.id.right_txt)!=null) findViewById<TextView>(R.id.right_txt)?.setTextColor(resources.getColor(color))
        if(findViewById<TextView>(R.id.right_txt)!=null) findViewById<TextView>(R.id.right_txt)?.setOnClickListener { onRightClick() }
    }

    open fun onRightClick(){

    }
    /**
     * Paints both the status bar and title_layout with the same color so they read as one band.
     */
    fun setStatusBarColor(@ColorRes color:Int){
        StatusBarUtils(this).setColor(resources.getColor(color)).init()
        findViewById<RelativeLayout>(R.id.title_layout)?.setBackgroundColor(resources.getColor(color))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached first so the presenter stops calling into a dead activity, then the
        // activity is removed from AppManager.
        mPresenter?.detachView()
        this.mDeliveryData?.clear()
        this.mDeliveryData = null
        AppManager.finishActivity(this)
    }

    override fun showError(err: String?) {
        showToast(err)
    }


    override fun showLoadingDialog() {
        if(mLoadingDialog == null) mLoadingDialog = LoadingDialog(this)
        // The isShowing check keeps repeated calls from re-showing an open dialog.
        if(mLoadingDialog != null && !mLoadingDialog!!.isShowing) mLoadingDialog?.show()
    }

    override fun closeLoadingDialog() {
        if(mLoadingDialog != null && mLoadingDialog!!.isShowing) mLoadingDialog?.dismiss()
    }

    open fun initData(){
        // Falls back to an empty Bundle, so deliveryData is non-null after this unless an override
        // skips super.
        this.mDeliveryData = Router.Navigator.getExtras(this) ?: Bundle()
        this.mReceiverData = Bundle()
    }



    /**
     * Null messages are ignored. Text is shown in a MessageDialog rather than a Toast.
     */
    override fun showToast(msg: String?) {
        msg?.let {
            MessageDialog(this,it).show()
        }
    }

    override fun goToLogin(isGoToMain:Boolean) {
        // The same receiver bundle is reused, so keys added earlier travel to login as well.
        mReceiverData?.putBoolean("is_goto_main",isGoToMain)
        Router.Navigator.toLogin(this,mReceiverData)
    }

    override fun getToken(): String?{
        // Prefixes the stored "token" value with the "Bearer " scheme.
        return "Bearer ${SharedPrefs.getValue("token")}"
    }

    /**
     * From KitKat on, makes the system bars translucent and sets llBar's height to the status bar
     * height, so content starts below the bar. llBar's parent must be a LinearLayout or the cast
     * throws.
     */
    fun initState(llBar:LinearLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            llBar.visibility = View.VISIBLE
            val statusBarHeight = statusBarHeight()
            val statusBarParams = llBar.layoutParams as LinearLayout.LayoutParams
            statusBarParams.height = statusBarHeight
            llBar.layoutParams = statusBarParams
        }
    }

    /**
     * Same idea as initState, but pads the view's top instead of resizing a spacer.
     */
    protected fun setImmerseLayout(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view.setPadding(0, statusBarHeight(), 0, 0)
        }
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and converts
     * it to pixels. Any failure yields 0, so padding and spacer height collapse to nothing.
     */
    private fun statusBarHeight(): Int {
        var result = 0
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = field.get(o).toString().toInt()
            result = resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        return result
    }
    protected fun getFocus(_focusEditText: EditText) {
        _focusEditText.isFocusable = true
        _focusEditText.isFocusableInTouchMode = true
        _focusEditText.requestFocus()
        // Puts the cursor after the existing text.
        _focusEditText.setSelection(_focusEditText.text.length)
    }

    /**
     * 判断app前后台
     */
    fun isAppOnForeground(): Boolean {
        // Returns a list of application processes that are running on the
        // device
        val activityManager = applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName

        val appProcesses = activityManager
                .runningAppProcesses ?: return false
        // True only when a process named after this package has foreground importance. A null
        // process list returns false.
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }


    /**
     * Does nothing when the GPS provider is on. Otherwise it shows a toast and a dialog whose
     * positive button opens location settings with request code 10004, so the result can be caught
     * in onActivityResult.
     */
    fun initGPS() {//判断GPS是否正常启动
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val okGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!okGps) {
            Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show()
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("请打开GPS连接")
            dialog.setMessage("为了更精准的定位，请先打开GPS")
            dialog.setPositiveButton("设置") { dialog, which ->
                // 跳转到手机原生设置页面
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                showToast("打开后直接点击返回键即可，若不打开返回下次将再次出现")
                startActivityForResult(intent, 10004)
            }

            dialog.setNeutralButton("取消",DismissListener)
            dialog.show()
        }
    }

    /**
     * Stateless, so one shared instance serves every dialog's cancel button.
     */
    private object DismissListener :DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


}
