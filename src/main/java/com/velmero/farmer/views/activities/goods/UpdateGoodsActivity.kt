/*
 * Runs a screen that creates or edits a product listing: pictures, one video, name, color,
 * category, stock, minimum quantity, prices, description and a hot flag, with submission handed to
 * the presenter. A picture is taken or picked through TakePhoto, `takeSuccess` stores its path and
 * asks the presenter to upload, and `uploadImageSuccess` inserts the finished tile into the grid.
 * A video comes back from the recorder screen through `onActivityResult` and takes the same upload
 * call. The shared `fileType` field tells `uploadImageSuccess` which kind of upload finished, so
 * it is set before either picker opens. In edit mode the presenter loads the product and
 * `showProductDetailInfo` fills the grid and fields, and the presenter reads the form back through
 * the getter overrides.
 */
package com.velmero.farmer.views.activities.goods

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.View
import cn.qqtheme.framework.picker.OptionPicker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmero.farmer.R
import com.velmero.farmer.Constants
import com.velmero.farmer.data.model.Label
import com.velmero.farmer.data.model.MultipleItem
import com.velmero.farmer.data.model.ProductDetailResponse
import com.velmero.farmer.data.model.ProductSubsidiaryResponse.Category
import com.velmero.farmer.views.activities.goods.adapter.UploadImageAdapter
import com.velmero.farmer.views.activities.goods.video.MediaRecorderActivity
import com.velmero.farmer.views.activities.goods.video.VideoPlayerActivity
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import com.velmero.farmer.views.widgets.GridSpacingItemDecoration
import com.velmero.farmer.views.widgets.MultSelectDialog
import com.velmero.farmer.views.widgets.SelectPicDialog
import com.velmero.farmer.storage.LogUtils
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.storage.CameraUtils
import com.velmero.farmer.utils.load
import com.velmero.farmer.data.RemoteServiceProvider
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_update_goods_layout.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as its own presenter view, as the TakePhoto result listener and as the permission
 * `InvokeListener` that `getTakePhoto` binds to the TakePhoto proxy.
 */
class UpdateGoodsActivity : BackBaseActivity<UpdateGoodsContract.View, UpdateGoodsPresent>(), UpdateGoodsContract.View, TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Builds the presenter on the app repository, delivering results on the main thread and
     * running work on the IO scheduler.
     */
    override fun getChildPresent() = UpdateGoodsPresent(
        RemoteServiceProvider.provideAppRepo(),
        AndroidSchedulers.mainThread(),
        Schedulers.io())


    /**
     * Holds the TakePhoto call that is waiting for a permission answer, so
     * `onRequestPermissionsResult` can resume it.
     */
    private var invokeParam: InvokeParam? = null
    private var takePhoto : TakePhoto? = null
    private var cropOptions : CropOptions? = null
    private var picPath : String? = null
    private var adapter: UploadImageAdapter? = null
    /**
     * Backs the upload grid. In new mode the list ends with one add-image tile, and
     * `uploadImageSuccess` and `hideAddImage` rely on that tile being last.
     */
    private var imageList = ArrayList<MultipleItem>()
    private var colors : List<String>? = null
    private var categories : List<Category>? = null
    private var isSelectHot = false
    /**
     * Stays false after a recording until its upload succeeds, and the video view's click handler
     * checks it to choose between recording and playing.
     */
    private var uploadVideoSuccess = false
    private var categoryId : String? = null//分类id

    private var videoPath : String? = null//视频路径
    private var fileType = 0 // 0 : 图片 1 : 视频

    /**
     * Path of the recorder's screenshot, decoded as the video thumbnail once the upload succeeds.
     */
    private var thumbImage : String? = null

    /**
     * Holds the multi-select result joined with "|" separators, while the text views show the same
     * choices joined with commas.
     */
    private var colorSelect : StringBuilder? = null
    private var wuliuSelect : StringBuilder? = null//物流选择

    private var type = 0 // 0 : 新建商品 1 : 修改商品
    private var id : String? = null


    override fun initData() {
        super.initData()
        setTitleAndColor("商品上架")
        // A missing extra or missing `deliveryData` falls back to 0, i.e. a new product.
        type = deliveryData?.getInt("type") ?: 0
        id = deliveryData?.getString("id")
        // A new product starts with only the add tile. In edit mode the list starts empty and the
        // loaded detail fills it.
        if(type == 0) {
            imageList.add(MultipleItem(null, MultipleItem.ADD_IMAGE_TYPE))
        }else{
            presenter?.loadProductDetail()
        }

        adapter = UploadImageAdapter(imageList)
        upload_img_recycler?.adapter = adapter
        upload_img_recycler?.layoutManager = GridLayoutManager(this, 3)
        // Three columns with 5dp gaps, converted to pixels for this screen's density.
        upload_img_recycler?.addItemDecoration(GridSpacingItemDecoration(3,MyUtils.dip2px(this,5f),false))
    }

    override fun initView() {
        super.initView()
        categories = ArrayList()
        colors = ArrayList()

        adapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, position ->
           when(view.id){
               R.id.add_item -> {
                   if(MyUtils.isFastClick()) {
                       // Marked as a picture before the dialog opens so that the later upload
                       // callback takes the image branch.
                       fileType = 0
                       showTakePhotoDialog()
                   }
               }
               // Flags the tapped item as cover, hides the cover button on every item and passes
               // the adapter position to the presenter. Other items' `isCover` flags are left as
               // they are here.
               R.id.upload_img_cover_txt ->{
                   val data = baseQuickAdapter?.getItem(position) as MultipleItem
                   data.isCover = true
                   imageList.forEach {
                       it.showCoverBtn = false
                   }
                   presenter?.setCover(position)
                   adapter?.notifyDataSetChanged()
               }
           }
        }

        adapter?.setOnItemClickListener{ baseQuickAdapter, _, position ->
            val data = baseQuickAdapter?.getItem(position) as MultipleItem
            // Only real picture tiles open the full-screen viewer, and the add tile is ignored. A
            // tap on the viewer hides it again.
            if(data.type == MultipleItem.NORMAL_TYPE){
                val url = data.imgUrl
                if(url != null){
                    photo_view?.visibility = View.VISIBLE
                    this.load(url, photo_view)
                }
            }
        }

        adapter?.setOnItemLongClickListener{baseQuickAdapter, _, position ->
            val data = baseQuickAdapter.getItem(position) as MultipleItem
            // Offers deletion only for picture tiles, and the `true` return keeps the long press
            // from also firing a click.
            if(data.type == MultipleItem.NORMAL_TYPE){
                showDelDialog("确定删除该图片吗？",0,position)
            }
            true
        }

        update_goods_hot_select_layout?.setOnClickListener {
            isSelectHot = !isSelectHot
            update_goods_hot_select.visibility = if(isSelectHot) View.VISIBLE else View.GONE
        }

        update_goods_color_select?.setOnClickListener {
            // Lists stay empty until `showDatas` supplies them, so a tap before then only shows a
            // toast.
            if(colors?.isNotEmpty() == true) {

                initSelectDialog(colors!!,1)

            }else{
                showToast("未获取到颜色列表")
            }
        }

        update_goods_classify_select?.setOnClickListener {
            if(categories?.isNotEmpty() == true) {

                // Categories are offered by name, and a null name becomes an empty string.
                // `initSelectDialog` maps the chosen name back to a category.
                initSelectDialog(categories!!.map {
                    it.name ?: ""
                },2)

            }else{
                showToast("未获取到商品类别列表")
            }
        }

        update_goods_btn_confirm?.setOnClickListener {
            presenter?.submit()
        }

        update_goods_add_video_img?.setOnClickListener {
            if(MyUtils.isFastClick()){
                // Records when there is no video or the last upload did not succeed, so a failed
                // upload leaves the path set but still records anew. Otherwise it plays the
                // uploaded video.
                if(videoPath.isNullOrEmpty() || !uploadVideoSuccess){
                    fileType = 1
                    goRecordVideo()
                }else{
                    goPlayVideo()
                }
            }
        }

        update_goods_add_video_img?.setOnLongClickListener {
            if(!videoPath.isNullOrEmpty()) {
                showDelDialog("确定删除此视频吗？",1,0)
            }
            // Returning true consumes the long press, so the click does not also record or play.
            true
        }

        photo_view?.setOnClickListener {
            photo_view?.visibility = View.GONE
        }

        presenter?.init()

    }

    override fun getLayoutID() = R.layout.activity_update_goods_layout

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets TakePhoto read the grant result, then resumes or drops the stored `invokeParam`
        // call.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }

    override fun takeSuccess(result: TResult?) {
        LogUtils.log(tag, Thread.currentThread().name)

        val image = result?.image

        // Prefers the compressed file when TakePhoto produced one. If the result or its image is
        // null, `picPath` becomes null before the upload is requested.
        picPath = if(image?.isCompressed == true) {//是否压缩
            image.compressPath
        }else{
            image?.originalPath
        }

        presenter?.uploadImages()
    }

    /**
     * Fills the edit form. Each attachment whose `fileType` parses to 0 becomes a picture tile. A
     * null type or any other number is treated as the video, and a non-numeric type makes
     * `parseInt` throw.
     */
    override fun showProductDetailInfo(productDetailInfo: ProductDetailResponse.ProductDetailInfo) {
        val info = productDetailInfo.productInfo

        info?.picture?.forEach{
            if(it.fileType != null && Integer.parseInt(it.fileType) ==0 ){
                imageList.add(MultipleItem(it.pictureUrl, MultipleItem.NORMAL_TYPE,it.isCover ?: false,true))
            }else{
                videoPath = it.pictureUrl
                uploadVideoSuccess = true
                // Shows a placeholder drawable at once, while a frame taken from the video URL on
                // a background thread replaces it on the UI thread.
                update_goods_add_video_img?.setImageResource(R.drawable.toast_bg)
                update_goods_play?.visibility = View.VISIBLE
                doAsync {
                    val bitmap = MyUtils.getVideoBitmap(it.pictureUrl)
                    uiThread {
                        update_goods_add_video_img?.setImageBitmap(bitmap)
                    }
                }
            }
        }

        // Adds the trailing add tile only while the pictures are under `IMAGE_LIMIT`. For example,
        // with a limit of 9 and 9 loaded pictures, no add tile appears.
        if(imageList.size < UpdateGoodsPresent.IMAGE_LIMIT){
            imageList.add(MultipleItem(null,MultipleItem.ADD_IMAGE_TYPE))
        }

        adapter?.notifyDataSetChanged()


        update_goods_color_select?.text = productDetailInfo.productInfo?.color
        update_goods_name_edit?.setText(info?.name)
        // Uses the server's category name when present. Otherwise it looks the category id up in
        // `categories`, which yields null if that list has not arrived yet.
        update_goods_classify_select?.text = if(info?.categoryName.isNullOrBlank()){
            categories?.find { it.ID?.toString() == info?.category }?.name
        }else{
            info?.categoryName
        }

        categoryId = info?.category
        update_goods_num_edit?.setText(info?.stockQuantity)
        update_goods_limit_num_edit?.setText(info?.minimum)
        update_goods_desc_edit?.setText(info?.fullDescription)
        update_goods_old_price_edit?.setText(info?.price)
        update_goods_now_price_edit?.setText(info?.specialPrice)
        isSelectHot = info?.isHot ?: false
        update_goods_hot_select.visibility = if(isSelectHot) View.VISIBLE else View.GONE
    }

    override fun showDatas(colors: List<String>?, categorys: List<Category>?) {
        this.colors = colors
        this.categories = categorys
    }


    /**
     * A new product has no id, so the presenter gets an empty string rather than null.
     */
    override fun getId() = id ?: ""

    override fun getImagePath() = picPath

    override fun getFileType() = fileType

    override fun getVideoPath() = videoPath

    /**
     * The form getters read the widgets at call time, so the presenter sees whatever is on screen
     * when it submits.
     */
    override fun getLimitNum() = update_goods_limit_num_edit?.text?.toString()

    override fun getName() = update_goods_name_edit?.text?.toString()

    override fun getColor() : String? = update_goods_color_select?.text?.toString()

    override fun getCategory() = categoryId

    override fun getStockQuantity() = update_goods_num_edit?.text?.toString()

    override fun getFullDescription() = update_goods_desc_edit?.text?.toString()

    override fun getPrice() = update_goods_old_price_edit?.text?.toString()

    override fun getSpecialPrice() = update_goods_now_price_edit?.text?.toString()

    /**
     * Returns the "|"-joined multi-select result, or null if nothing was chosen.
     */
    override fun getShippingMethod() = wuliuSelect?.toString()

    override fun getIsHot() = isSelectHot

    /**
     * Wrapped in `runOnUiThread` so it may be called from a background thread. A picture is
     * inserted just before the trailing add tile: for [A, add], size 2 gives index 1, so the list
     * becomes [A, new, add]. The last boolean passed to `MultipleItem` depends on whether any item
     * already has `isCover` set.
     */
    override fun uploadImageSuccess() {
        runOnUiThread {
            if (fileType == 0) {
                if (imageList.count {
                            it.isCover
                        } > 0) {
                    adapter?.addData(imageList.size - 1, MultipleItem(getImagePath(), MultipleItem.NORMAL_TYPE, false, false))
                } else {
                    adapter?.addData(imageList.size - 1, MultipleItem(getImagePath(), MultipleItem.NORMAL_TYPE, false, true))
                }
            } else {
                // For video, the upload result also decides later taps: `uploadVideoSuccess` now
                // makes the thumbnail play instead of record.
                uploadVideoSuccess = true
                update_goods_play?.visibility = View.VISIBLE
                thumbImage?.let {
                    update_goods_add_video_img?.setImageBitmap(BitmapFactory.decodeFile(it))
                }
            }
            showToast("上传完毕")
            closeLoadingDialog()
        }
    }

    override fun uploadFail() {
        runOnUiThread  {
            showToast("上传七牛失败")
            closeLoadingDialog()
        }
    }

    override fun addSuccess() {
        // Edits also set the shared `Constants.count_need_refresh` flag before the screen closes.
        if(type == 0) {
            showToast("商品添加成功")
        }else{
            showToast("商品修改成功")
            Constants.count_need_refresh = true
        }
        finish()
    }

    /**
     * Drops the last item, which is the add tile when the grid keeps its order. On an empty list
     * `removeAt(lastIndex)` throws.
     */
    override fun hideAddImage() {
        imageList.removeAt(imageList.lastIndex)
        adapter?.notifyDataSetChanged()
    }

    override fun takeCancel() {

    }

    override fun takeFail(result: TResult?, msg: String?) {
        showToast(msg)
    }

    /**
     * Opens a single-choice picker, where `type` 1 fills the color, 2 the category and 3 the
     * shipping text. For a category, the picked name finds the first category with that name and
     * stores its ID as a string in `categoryId`.
     */
    private fun initSelectDialog(list : List<String>,type : Int){
        val picker = OptionPicker(this, list)
        picker.window.setGravity(Gravity.CENTER)
        picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
            override fun onOptionPicked(index: Int, item: String?) {
                when(type){
                    1 -> {
                        update_goods_color_select.text = item
                    }
                    2 -> {
                        val category = categories?.find {
                            it.name == item
                        }

                        categoryId = category?.ID?.toString()

                        update_goods_classify_select.text = category?.name
                    }
                    3 -> {

                       update_goods_wuliu_select.text = item
                    }
                }
            }
        })
        picker.show()
    }

    /**
     * Called by the TakePhoto proxy before each operation. The call is kept only when the answer
     * is WAIT, so that it can run after the permission dialog. `invokeParam` must not be null.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if(PermissionManager.TPermissionType.WAIT == type){
            this.invokeParam = invokeParam
        }
        return type
    }

    /**
     * 获取TakePhoto实例
     *
     * */
    fun getTakePhoto(): TakePhoto? {
       // Creates the TakePhoto instance once and reuses it. Wrapping it in
       // `TakePhotoInvocationHandler` bound to this activity sends its permission checks through
       // `invoke`.
       if(takePhoto == null){
           takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto

           cropOptions =  CropOptions.Builder()
                   .setAspectX(1)
                   .setAspectY(1)
                   .setWithOwnCrop(true)
                   .create()
       }
    return  takePhoto
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores what onSaveInstanceState kept, before the camera's result can arrive.
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saves TakePhoto's state after the activity's own, matching the restore made in
        // `onCreate`.
        getTakePhoto()?.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 10005 is the request code `goRecordVideo` starts the recorder with. On success the video
        // path and screenshot come from the result extras, and the upload runs with `fileType`
        // already set to 1.
        if(requestCode == 10005){
            if(resultCode == Activity.RESULT_OK) {
                videoPath = data?.getStringExtra("video_uri")
                thumbImage = data?.getStringExtra("video_screenshot")
                presenter?.uploadImages()
            }
        }else{
            try {
                // Every other request belongs to TakePhoto. Any exception it throws is caught and
                // turned into a retry toast.
                getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
            }catch (e : Exception){
                showToast("拍照失败，请重新拍摄")
                e.printStackTrace()
            }
        }
    }

     private fun showTakePhotoDialog(){
        val dialog = SelectPicDialog.Builder()
                .setOnCameraClick {
                    // Both camera and album go through the lazily created TakePhoto, so their
                    // results arrive in `takeSuccess` or `takeFail`.
                    CameraUtils.openCamera(getTakePhoto(), 500)
                }
                .setOnGalleryClick {
                    CameraUtils.openAlbum(getTakePhoto(), 500)
                }.create()

        dialog.show(fragmentManager,"pic")
    }

    private fun goRecordVideo(){
        val config = MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(360)
                .smallVideoHeight(480)
                .recordTimeMax(3000)
                .recordTimeMin(1500)
                .maxFrameRate(20)
                .videoBitrate(600000)
                .captureThumbnailsTime(1)
                .build()

        val intent = Intent(this,MediaRecorderActivity::class.java)

        // The recorder settings travel as an extra under "media_recorder_config_key".
        intent.putExtra("media_recorder_config_key",config)

        // The request code must match the check in `onActivityResult`, or the recording would be
        // handed to TakePhoto instead.
        startActivityForResult(intent,10005)
    }

    private fun goPlayVideo(){
        val intent = Intent(this,VideoPlayerActivity::class.java)
        intent.putExtra("path",videoPath)
        startActivity(intent)
    }

    /**
     * `type` 1 titles the dialog for colors, and any other value titles it for shipping.
     * Confirming passes the same label objects to `dealMultSelect`.
     */
    private fun showMultDialog(type : Int,labels : List<Label>){
        val title = if(type == 1){
            "颜色选择(可多选)"
        }else{
            "物流选择(可多选)"
        }

        val dialog = MultSelectDialog.Builder()
                .setTitle(title)
                .setLabels(labels)
                .setOnConfirmClick {
                    dealMultSelect(type,labels)
                }.creat()

        dialog.show(supportFragmentManager,"select")
    }

    /**
     * Joins the selected label names in two forms. For selections "a" and "b", the text view shows
     * "a,b" and the stored builder holds "a|b". If nothing is selected, the previous text and
     * builder are left unchanged.
     */
    private fun dealMultSelect(type : Int,labels : List<Label>){
        val selectList = labels.filter {
            it.isSelected
        }.map {
            it.name
        }

        if(selectList.isNotEmpty()){
            if(type == 1){
                val builder = StringBuilder()
                colorSelect = StringBuilder()
                selectList.forEachIndexed { index, item ->
                    if(index == 0){
                        builder.append(item)
                        colorSelect?.append(item)
                    }else{
                        builder.append(",$item")
                        colorSelect?.append("|$item")
                    }
                }
                update_goods_color_select?.text = builder.toString()

            }else{
                val builder = StringBuilder()
                wuliuSelect = StringBuilder()
                selectList.forEachIndexed { index, item ->
                    if(index == 0){
                        wuliuSelect?.append(item)
                        builder.append(item)
                    }else{
                        wuliuSelect?.append("|$item")
                        builder.append(",$item")
                    }
                }

                update_goods_wuliu_select?.text = builder.toString()

            }
        }
    }


    /**
     * `type` 0 deletes the picture at `position`, and any other value clears the video, ignoring
     * `position`.
     */
    private fun showDelDialog(msg : String, type : Int, position : Int){
            val dialog = CustomDialogFragment.Builder()
                    .setTitle("删除提示")
                    .setMessage(msg)
                    .setPositiveButton("确定"){
                        if(type == 0) {
                            // After a removal, the add tile is appended again if it is absent, for
                            // example after it was hidden at the limit. The presenter is then told
                            // the removed adapter position.
                            adapter?.remove(position)
                            if (adapter?.data?.find {
                                        it.type == MultipleItem.ADD_IMAGE_TYPE
                                    } == null) {
                                adapter?.addData(MultipleItem(null, MultipleItem.ADD_IMAGE_TYPE))
                            }
                            presenter?.deleteImage(position)
                        }else{
                            // Clearing the path and success flag makes the next tap on the video
                            // view record instead of play.
                            videoPath = null
                            uploadVideoSuccess = false
                            update_goods_play?.visibility = View.GONE
                            presenter?.deleteVideo()
                            update_goods_add_video_img?.setImageResource(R.drawable.add_item_img)
                        }
                    }
                    .setNegativeButton("取消")
                    .create()

            dialog.show(supportFragmentManager,"del")
    }
}
