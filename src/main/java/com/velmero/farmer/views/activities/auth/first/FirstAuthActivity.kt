/*
 * Collects a real name, an ID card number and photos of both card sides, uploading each photo as
 * soon as it is taken. Tapping a card image sets mSide and opens the camera through the TakePhoto
 * library. takeSuccess stores the resulting path for that side and asks the presenter to upload
 * it, while the contract getters give the presenter mSide, mPicPath and the typed text. Upload
 * callbacks switch to the UI thread and show the new photo for the current side. The submit button
 * moves on to the next step only when the presenter returns auth info.
 */
package com.velmero.farmer.views.activities.auth.first

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import com.velmero.farmer.Router
import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.storage.CameraUtils
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BackBaseActivity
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
import kotlinx.android.synthetic.main.activity_auth_first_layout.*
import java.io.File

class FirstAuthActivity : BackBaseActivity<FirstAuthContract.View, FirstAuthPresent>(), FirstAuthContract.View, TakePhoto.TakeResultListener, InvokeListener
{
    /**
     * 1是反面
     */
    var mSide = 0

    private var mImageData: ByteArray? = null
    private var mUserId: String? = null

    private var invokeParam: InvokeParam? = null
    private var takePhoto: TakePhoto? = null

    private var imageUri: Uri? = null
    // Holds only the most recent photo, whichever side it belongs to.
    private var mPicPath: String? = null // 单面照片路径
    private var cropOptions: CropOptions? = null//裁剪参数
    private var compressConfig: CompressConfig? = null//压缩
    private var mFrontImagePath: String? = null // 正面照片路径
    private var mBackImagePath: String? = null // 反面照片路径


    override fun initData()
    {
        super.initData()
        setTitleAndColor("认证")
        AppManager.addOtherRemove(this)
    }


    override fun initView()
    {
        super.initView()
        mUserId = SharedPrefs.getValue("user_id")

        auth_front_img?.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                mSide = 0
                requestCameraPerm()
            }
        })

        auth_back_img?.setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                mSide = 1
                requestCameraPerm()
            }
        })

        auth_btn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // A null result keeps the user on this screen. Otherwise the info goes under the
                // key "info" into receiverData, and navigation happens even if receiverData is
                // null.
                val info = presenter?.getAuthInfo()
                if (info != null) {
                    receiverData?.putSerializable("info", info)
                    Router.startNextAuth(this@FirstAuthActivity, receiverData)
                }
            }
        })
    }

    override fun getLayoutID(): Int = R.layout.activity_auth_first_layout

    override fun getChildPresent(): FirstAuthPresent
    {
        // The presenter gets the repository and two schedulers: work runs on io and results are
        // observed on the main thread.
        val repository = RemoteServiceProvider.provideAppRepo()
        val mainScheduler = AndroidSchedulers.mainThread()
        val ioScheduler = Schedulers.io()
        return FirstAuthPresent(repository, mainScheduler, ioScheduler)
    }

    override fun getCardSide(): Int = mSide
    override fun getRealName(): String?
    {
        return auth_name?.text?.toString()
    }

    override fun getIdCard(): String?
    {
        return auth_id?.text?.toString()
    }
    override fun uploadImageSuccess()
    {
        // Upload callbacks may arrive off the main thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread {
            showToast("上传完毕")
            closeLoadingDialog()
            if (mSide == 0) {
                auth_front_txt?.visibility = View.GONE
                // Decodes the saved file for this side again, rather than reusing anything kept in
                // memory.
                auth_front_img?.setImageBitmap(BitmapFactory.decodeFile(mFrontImagePath))
            } else {
                auth_back_txt?.visibility = View.GONE
                auth_back_img?.setImageBitmap(BitmapFactory.decodeFile(mBackImagePath))
            }
        }
    }

    override fun uploadFail()
    {
        runOnUiThread {
            showToast("上传七牛失败")
            closeLoadingDialog()
        }
    }

    override fun getImagePath(): String? = mPicPath


    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Restores what onSaveInstanceState kept, before the camera's result can arrive.
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?)
    {
        getTakePhoto()?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun takeSuccess(result: TResult?)
    {

        // Prefers the compressed file when the library compressed the photo and otherwise uses the
        // original. A null result leaves the path null.
        mPicPath = if (result?.image?.isCompressed == true) result.image?.compressPath else result?.image?.originalPath
        // For example, after tapping the back image mSide is 1, so the path lands in
        // mBackImagePath.
        if (mSide == 0) {
            mFrontImagePath = mPicPath
        } else {
            mBackImagePath = mPicPath
        }
        // The upload starts right after each shot, and the presenter reads the path back through
        // getImagePath.
        presenter?.uploadImage()
    }


    override fun takeCancel()
    {

    }

    override fun takeFail(result: TResult?, msg: String?)
    {
        showToast(msg)
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType
    {
        // The method the library wants to run is checked for permission, and a null invokeParam
        // throws here. On WAIT the parameter is kept so that onRequestPermissionsResult can resume
        // it once the user answers.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }

        return type
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes camera and crop results on so the library can call takeSuccess or takeFail.
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resumes or drops the stored invokeParam, depending on what the user granted.
        PermissionManager.handlePermissionsResult(this, type, invokeParam,this)
    }

    fun getTakePhoto(): TakePhoto?
    {
        // Created lazily and wrapped by TakePhotoInvocationHandler, so library calls go through
        // invoke for permission checks. onCreate calls this before super, so the instance exists
        // early.
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            // Crop shape is 2 wide by 3 high, using the library's own crop screen.
            cropOptions = CropOptions.Builder().setAspectX(2).setAspectY(3).setWithOwnCrop(true).create()
        }
        return takePhoto
    }


    private fun requestCameraPerm()
    {
        CameraUtils.openCamera(getTakePhoto(), 500)
    }


    private fun getImageCropUri(): Uri
    {
        // Names the file by the current time in milliseconds under temp on external storage, and
        // creates the folder first if it is missing.
        val file = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs()
        return Uri.fromFile(file)
    }
}
