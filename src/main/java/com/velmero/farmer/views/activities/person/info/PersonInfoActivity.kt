/*
 * Shows and edits the user's profile, covering phone, nickname, birthday and avatar, as the view
 * half of PersonInfoPresenter, which it builds with the app repository, the main-thread scheduler
 * and the io scheduler. initData asks the presenter to load the profile, and showUserInfo fills
 * the fields. The getters expose the edited text, the image path and the upload key. A new avatar
 * comes through a lazily built TakePhoto object: the dialog starts the camera or album, and
 * takeSuccess stores the file path and asks the presenter to upload. That object only works if the
 * lifecycle, activity-result and permission callbacks below are all forwarded to it.
 */
package com.velmero.farmer.views.activities.person.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.util.ConvertUtils
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.extension.formate2YMD
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.storage.CameraUtils
import com.velmero.farmer.storage.ImageLoader
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.widgets.SelectPicDialog
import com.velmero.mall.views.activities.person.info.PersonInfoPresenter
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
import kotlinx.android.synthetic.main.activity_person_info_layout.*
import java.io.File
import java.util.Calendar

class PersonInfoActivity : BackBaseActivity<PersonInfoContract.View, PersonInfoPresenter>(), PersonInfoContract.View, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Holds the TakePhoto call that was waiting on a permission prompt, so
     * onRequestPermissionsResult can hand it back to PermissionManager.
     */
    private var invokeParam: InvokeParam? = null
    private var takePhoto: TakePhoto? = null
    /**
     * Set only when getTakePhoto first builds the instance: a 1:1 crop using TakePhoto's own
     * cropper.
     */
    private var cropOptions: CropOptions? = null
    private var compressConfig: CompressConfig? = null
    /**Uri of the image*/
    private var imageUri: Uri? = null
    /**Path of the image*/
    private var imagePath: String? = null

    override fun initData() {
        super.initData()
        setTitleAndColor("个人信息")
        mPresenter?.loadUserInfo()
    }

    override fun initView() {
        super.initView()
        person_info_birthday?.setOnClickListener {
            showDatePicker()
        }
        person_info_header?.setOnClickListener {
            showTakePhotoDialog()
        }
        person_info_btn?.setOnClickListener {
            mPresenter?.savePersonInfo()
        }
    }

    override fun getLayoutID(): Int  = R.layout.activity_person_info_layout

    override fun getNickName(): String? = person_info_name?.text?.toString()

    override fun getBirthDay(): String? = person_info_birthday?.text?.toString()

    override fun changeSuccess() {
        showToast("修改成功")
        // Both this and uploadImageSuccess raise the shared refresh flag after a change.
        Constants.person_need_refresh = true
    }

    /**
     * A null info or avatar leaves the current header image in place, while the text fields are
     * set from whatever values are present, null included.
     */
    override fun showUserInfo(info: UserResponse.UserInfo?) {
        info?.avatar?.let {
            ImageLoader.loadImage(this, it, person_info_header)
        }
        person_info_phone?.text = info?.loginName
        person_info_name?.setText(info?.nikeName)
        person_info_birthday?.setText(info?.birthday?.formate2YMD())
    }

    override fun getChildPresent(): PersonInfoPresenter = PersonInfoPresenter(
            RemoteServiceProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(),
            Schedulers.io())


    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores what onSaveInstanceState kept, before the camera's result can arrive.
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    /**
     * Saves TakePhoto's pending state so the onCreate call above can restore it if the activity is
     * recreated while the camera is open.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        getTakePhoto()?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Uses the compressed file when the library compressed the image, otherwise the original. A
     * null result leaves imagePath null and still starts the upload.
     */
    override fun takeSuccess(result: TResult?) {
        if(result?.image != null && result.image.isCompressed){
            imagePath = result.image?.compressPath
        }else{
            imagePath = result?.image?.originalPath
        }
        mPresenter?.uploadImage()
    }

    /**
     * Cancelling changes nothing, so imagePath keeps any earlier value.
     */
    override fun takeCancel() {

    }

    override fun takeFail(result: TResult?, msg: String?) {
        showToast(msg)
    }

    override fun getImagePath(): String? = imagePath

    /**
     * Stored phone plus current millis, with no separator: phone "12345" at millis 1000 gives
     * "icon_head_123451000". Each call gives a new key as time moves on.
     */
    override fun getKey(): String {
        return "icon_head_${SharedPrefs.getValue("phone")}${System.currentTimeMillis()}"
    }

    override fun uploadImageSuccess() {
        Constants.person_need_refresh = true
        // Shows the local file rather than reloading from the server.
        ImageLoader.loadImage(this, File(imagePath), person_info_header)
    }

    /**
     * WAIT means a permission prompt was started, so the call is kept until the user answers.
     * Other results are returned to the library at once. A null param throws here.
     */
    override fun invoke(param: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), param!!.method)
        if(PermissionManager.TPermissionType.WAIT == type){
            this.invokeParam = param
        }
        return type
    }

    /**
     * Both choices go through getTakePhoto so the proxied instance exists. The dialog is shown
     * with the tag "pic".
     */
    private fun showTakePhotoDialog(){
        SelectPicDialog.Builder()
            .setOnCameraClick { CameraUtils.openCamera(getTakePhoto(), 500) }
            .setOnGalleryClick {
                CameraUtils.openAlbum(getTakePhoto(), 500)
            }.create().show(fragmentManager, "pic")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // TakePhoto matches its own request codes and reports through takeSuccess, takeFail or
        // takeCancel.
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Turns the grant results into a permission type and lets PermissionManager resume or drop
        // the stored invokeParam.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this)
    }

    /**
     * Built on first use, including from onCreate, and bound through TakePhotoInvocationHandler so
     * that its calls are checked through invoke. Later calls reuse the same instance.
     */
    fun getTakePhoto(): TakePhoto? {
        if(takePhoto == null){
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
        }
        return takePhoto
    }


    private fun createImageUri(): Uri{
        // A file named by the current millis under a temp folder on external storage, whose
        // missing parent directories are created first.
        val imagePath = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if(!imagePath.parentFile.exists()){
            imagePath.parentFile.mkdirs()
        }
        return Uri.fromFile(imagePath)
    }

    /**
     * Bounds run from 1918-01-01 to 2111-01-01, and the wheels start on today's date.
     */
    private fun showDatePicker(){
        val picker = DatePicker(this)
        val calendar = Calendar.getInstance()
        picker.setCanceledOnTouchOutside(true)
        picker.setUseWeight(true)
        picker.setTopPadding(ConvertUtils.toPx(this, 10f))
        picker.setRangeEnd(2111, 1, 1)
        picker.setRangeStart(1918, 1, 1)
        // Calendar's MONTH counts from zero, the picker's months from 1 as in the bounds above.
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        picker.setResetWhileWheel(false)
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String?, month: String?, day: String?) {
                // Writes the strings exactly as the picker gives them, joined by dashes.
                person_info_birthday?.setText("$year-$month-$day")
            }
        })
        // Update the picker's text with the date currently on the wheels
        picker.setOnWheelListener(object : DatePicker.OnWheelListener{
            override fun onYearWheeled(index: Int, year: String) {
                // Each wheel callback joins the wheel that just moved with the other two current
                // selections, so the title always shows a full date.
                picker.setTitleText("$year-${picker.selectedMonth}-${picker.selectedDay}")
            }

            override fun onMonthWheeled(index: Int, month: String) {
                picker.setTitleText("${picker.selectedYear}-$month-${picker.selectedDay}")
            }

            override fun onDayWheeled(index: Int, day: String) {
                picker.setTitleText("${picker.selectedYear}-${picker.selectedMonth}-$day")
            }
        })
        picker.show()
    }
}
