/*
 * Second verification step: the user photographs a business licence, which is uploaded to QiNiu,
 * and the next button passes on the AuthInfo from the earlier step with the licence key added. A
 * tap on the image opens the camera through TakePhoto; takeSuccess picks the image path, makes a
 * fresh key and asks the presenter for a token; the presenter then uploads using getImageKey and
 * getImagePath and calls uploadImageSuccess or uploadFail. The TakePhoto lifecycle and permission
 * callbacks are forwarded so the camera result and runtime permissions reach it.
 */
package com.velmero.farmer.views.activities.auth.second

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.storage.CameraUtils
import com.velmero.farmer.views.base.BackBaseActivity
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_auth_second_layout.*
import java.util.UUID

class SecondAuthActivity : BackBaseActivity<SecondAuthContract.View, SecondAuthPresent>(), SecondAuthContract.View, TakePhoto.TakeResultListener, InvokeListener {

    private var invokeParam: InvokeParam? = null
    private var takePhoto: TakePhoto? = null
    /**
     * Path and key of the latest photo taken; they change on each shot, even if its upload later
     * fails.
     */
    private var mPicPath: String? = null
    private var mPicKey: String? = null
    // key of the uploaded licence
    private var mLicenceKey: String? = null

    override fun initData() {
        super.initData()
        setTitleAndColor("认证")
        AppManager.addOtherRemove(this)
    }

    override fun initView() {
        super.initView()
        auth_licence_img?.setOnClickListener { CameraUtils.openCamera(getTakePhoto(), 500) }
        auth_second_btn?.setOnClickListener {
            // Only a finished upload sets mLicenceKey, so a photo still uploading does not count,
            // and a retake that fails leaves the earlier uploaded key in place.
            if (mLicenceKey == null) {
                showToast("请上传营业执照照片")
            } else {
                // Falls back to an empty AuthInfo when no info was passed in, so the later steps
                // still receive an object.
                val info = deliveryData?.getSerializable("info") as AuthInfo? ?: AuthInfo()
                info.licence = mLicenceKey
                receiverData?.putSerializable("info", info)
                Router.startNextAuth(this, receiverData)
            }
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_auth_second_layout

    override fun getChildPresent(): SecondAuthPresent =
            SecondAuthPresent(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun getImageKey(): String? = mPicKey

    override fun getImagePath(): String? = mPicPath

    override fun uploadImageSuccess() {
        closeLoadingDialog()
        showToast("上传完毕")
        // The key is copied only here, after the upload succeeded, so an unfinished upload never
        // reaches the next step.
        mLicenceKey = mPicKey
        auth_licence_txt?.visibility = View.GONE
        auth_licence_img?.setImageBitmap(BitmapFactory.decodeFile(mPicPath))
    }

    override fun uploadFail() {
        closeLoadingDialog()
        showToast("上传七牛失败")
    }

    override fun takeSuccess(result: TResult?) {
        // Uses the compressed file when TakePhoto compressed the image, otherwise the original;
        // the path is null if the result carries no image.
        mPicPath = if (result?.image?.isCompressed == true) result.image?.compressPath else result?.image?.originalPath
        mPicKey = "licence_" + UUID.randomUUID()
        presenter?.getQiNiuIdToken()
    }

    override fun takeCancel() {
    }

    override fun takeFail(result: TResult?, msg: String?) {
        showToast(msg)
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        // Throws if TakePhoto passes a null parameter. A WAIT result means a permission request is
        // pending, so the parameter is kept for onRequestPermissionsResult to resume the call.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores what onSaveInstanceState kept, before the camera's result can arrive.
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        getTakePhoto()?.onSaveInstanceState(outState)
        // Saves TakePhoto's pending state so onCreate can restore it if the activity is recreated
        // while the camera is open.
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the kept parameter back to TakePhoto so the waiting camera call can go on or be
        // refused.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    private fun getTakePhoto(): TakePhoto? {
        if (takePhoto == null) {
            // Created once and wrapped by the invocation handler with this activity as its
            // InvokeListener, which lets invoke check permissions; the same instance serves
            // onCreate, onSaveInstanceState and onActivityResult.
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        }
        return takePhoto
    }
}
