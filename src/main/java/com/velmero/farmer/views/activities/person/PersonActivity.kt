/*
 * Shows the signed-in user's profile screen, routes to wallet, shop info, login and profile pages,
 * and lets an approved shop pick a new avatar or shop picture by camera or gallery. The presenter
 * fetches the user info and calls back showUserInfo, whose result gates the shop-related entries.
 * For image picks, showTakePhotoDialog starts the TakePhoto flow, onActivityResult and
 * onRequestPermissionsResult are forwarded into it, and takeSuccess stores the chosen path and
 * asks the presenter to upload. During the upload the presenter reads back the type, path and key
 * through the View getters.
 */
package com.velmero.farmer.views.activities.person

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.storage.CameraUtils
import com.velmero.farmer.storage.ImageLoader
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.utils.StatusBarUtils
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.widgets.SelectPicDialog
import com.velmero.farmer.views.widgets.UnderLineLinearLayout
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class PersonActivity : BackBaseActivity<PersonContract.View, PersonPresenter>(), PersonContract.View, TakePhoto.TakeResultListener, InvokeListener {
    private var takePhoto: TakePhoto? = null
    private var invokeParam: InvokeParam? = null
    private var cropOptions: CropOptions? = null
    private var compressConfig: CompressConfig? = null
    /**
     * Set only by the picked image callback; read back by the presenter through getImagePath.
     */
    private var imageUri: Uri? = null
    private var mPicPath: String? = null
    /**
     * 0 means the avatar entry was tapped and 1 the shop-picture entry; the presenter reads it
     * through getType.
     */
    private var mType: Int = 0
    /**
     * Null until the first showUserInfo call, so every gated entry shows the toast until then.
     */
    private var mUserInfo: UserResponse.UserInfo? = null

    override fun getChildPresent() = PersonPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    override fun initData() {
        super.initData()
        StatusBarUtils(this).setStatusTransparent(this)
        presenter?.getUserInfo()
    }

    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.person_arrow_btn)?.setOnClickListener { Router.Navigator.toPersonInfo(this) }
        findViewById<UnderLineLinearLayout>(R.id.person_wallet_layout)?.setOnClickListener { Router.Navigator.toWallet(this) } //钱包
        findViewById<UnderLineLinearLayout>(R.id.person_selling_layout)?.setOnClickListener { //商品管理
            // Only approvalStatus "2" opens the page; the four shop entries share this check, and
            // only the "type" value put into receiverData differs.
            if (mUserInfo != null && mUserInfo?.approvalStatus == "2") { //审核通过
                receiverData?.putInt("type", 0)
                Router.Navigator.toShopInfo(this, receiverData)
            } else {
                showToast("店铺未认证")
            }
        }
        findViewById<UnderLineLinearLayout>(R.id.person_store_layout)?.setOnClickListener { //店铺管理
            if (mUserInfo != null && mUserInfo?.approvalStatus == "2") { //审核通过
                receiverData?.putInt("type", 1)
                Router.Navigator.toShopInfo(this, receiverData)
            } else {
                showToast("店铺未认证")
            }
        }
        findViewById<UnderLineLinearLayout>(R.id.person_logo_layout)?.setOnClickListener { //更换头像
            if (mUserInfo != null && mUserInfo?.approvalStatus == "2") { //审核通过
                mType = 0
                showTakePhotoDialog()
            } else {
                showToast("店铺未认证")
            }
        }
        findViewById<UnderLineLinearLayout>(R.id.person_upload_shop_img_layout)?.setOnClickListener { // 店铺图片
            if (mUserInfo != null && mUserInfo?.approvalStatus == "2") { //审核通过
                mType = 1
                showTakePhotoDialog()
            } else {
                showToast("店铺未认证")
            }
        }
        findViewById<TextView>(R.id.person_btn_login_out)?.setOnClickListener { //退出登录
            // Removing the token before navigating means the login page starts with no stored
            // session token.
            SharedPrefs.remove("token")
            Router.Navigator.toLogin(this, receiverData) //跳转到登录页面
        }
    }

    override fun onResume() {
        super.onResume()
        if (Constants.person_need_refresh) {//需要刷新数据
            // The shared flag is cleared before the fetch, so one set flag causes exactly one
            // refresh on the next resume.
            Constants.person_need_refresh = false
            presenter?.getUserInfo()
        }
    }

    /**
     * 回调成功
     */
    override fun takeSuccess(result: TResult?) {
        // Prefers the compressed file when the library reports compression, else the original; a
        // null result leaves the path null.
        mPicPath = if (result?.image != null && result.image.isCompressed) result.image.compressPath else result?.image?.originalPath
        // Must run after the path is set, since the upload reads it back through getImagePath.
        presenter?.uploadImage2Qiniu()
    }

    /**
     * 取消
     */
    override fun takeCancel() {}
    /**
     * 失败
     */
    override fun takeFail(result: TResult?, msg: String?) {
        showToast(msg)
    }

    override fun getType(): Int {
        return mType
    }

    override fun getImagePath(): String? {
        return mPicPath
    }

    override fun getKey(): String {
        // Concatenates with no separator: phone "123" at time 1000 gives "shop_1231000".
        return "shop_" + SharedPrefs.getValue("phone") + System.currentTimeMillis()
    }

    override fun uploadImageSuccess() {
        showToast("上传成功")

    }

    /**
     * 判断是否含有某种权限
     */
    override operator fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        // The !! throws if the library passes a null parameter.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            // A WAIT result means permission is still being requested; the stored parameter lets
            // onRequestPermissionsResult resume the same call.
            this.invokeParam = invokeParam
        }
        return type
    }

    /**
     * 图片选择
     */
    private fun showTakePhotoDialog() {
        SelectPicDialog.Builder().setOnGalleryClick { CameraUtils.openAlbum(getTakePhoto(), 500) }
            .setOnCameraClick { CameraUtils.openCamera(getTakePhoto(), 500) }.create().show(fragmentManager, "pic")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the camera or gallery result never reaches takeSuccess or
        // takeFail.
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this)
    }

    /**
     * 获取单例的 TakePhoto
     */
    fun getTakePhoto(): TakePhoto? {
        if (takePhoto == null) { //还没获取到 直接获取一下
            // The implementation is wrapped by the invocation handler bound to this activity, so
            // its calls go through invoke for permission checks; it is built once per activity
            // instance.
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            // Square crop using the library's own crop screen.
            cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
        }
        return takePhoto
    }

    /**
     * 获取裁切输出uri
     */
    private fun getImageCropUri(): Uri {
        // The file name is the current time in milliseconds under a temp folder on external
        // storage, so each call yields a new path.
        val cropFile = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!cropFile.parentFile.exists()) {
            cropFile.parentFile.mkdirs()
        }
        return Uri.fromFile(cropFile)
    }

    /**
     *显示数据
     */
    override fun showUserInfo(userInfo: UserResponse.UserInfo?) {
        // The avatar is loaded only for a non-empty URL; an empty one leaves the current image in
        // place.
        if (!userInfo?.avatar.isNullOrEmpty()) {//加载图片
            ImageLoader.loadImage(this, userInfo?.avatar, findViewById<ImageView>(R.id.person_header))
        }
        this.mUserInfo = userInfo //得到用户信息
        // Name and phone are set even when userInfo is null, which gives both views null text.
        findViewById<TextView>(R.id.person_name)?.text = userInfo?.nikeName
        findViewById<TextView>(R.id.person_phone)?.text = userInfo?.loginName
    }

    override fun getLayoutID() = R.layout.activity_person_layout
}
