/*
 * Presenter for adding or editing a product: it keeps the images, cover and video the form will
 * submit, fills them from a loaded product, and adds to them as uploads to QiNiu finish. An upload
 * goes token request, dealResult, upload; submit checks the form in a fixed order and sends one
 * map with all pictures as JSON, to add or update depending on the id. Every server reply comes
 * back through dealResult, which tells them apart by type and data.
 */
package com.velmero.farmer.views.activities.goods

import com.google.gson.Gson
import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.ProductDetailResponse
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class UpdateGoodsPresent(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<UpdateGoodsContract.View>(repository, main, io), UpdateGoodsContract.Present {
    // The images (QiNiu keys, or urls of the loaded product) in screen order, the cover's index and the video.
    private val images = ArrayList<String?>()
    /**
     * -1 means no cover; deleteImage keeps it pointing at the same image when earlier ones are
     * removed.
     */
    private var cover = -1
    private var video: String? = null

    override fun init() {
        view?.showLoading()
        addDisposable(repository.getProductSubsidiary().observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun loadProductDetail() {
        view?.showLoading()
        addDisposable(repository.getProductDetail(view?.getToken(), view?.getId()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun uploadImages() {
        view?.showLoading()
        addDisposable(repository.getQiNiuToken(view?.getToken(), Constants.QiNiuToken.QINIU_PRODUCT).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, false) }, { view?.uploadFail() }))
    }

    private fun upload(upToken: String) {
        val isVideo = view?.getFileType() == 1
        // No key is passed, so the key is taken from the upload reply; the file type is read now,
        // when the token has arrived, and the matching path is sent.
        addDisposable(repository.uploadQiNiu(upToken, null, if (isVideo) view?.getVideoPath() else view?.getImagePath())
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({
                    // A new video replaces the old one; images are appended, so uploads appear in
                    // the order they finish.
                    if (isVideo) video = it["key"] as String? else images.add(it["key"] as String?)
                    view?.uploadImageSuccess()
                    if (!isVideo && images.size >= IMAGE_LIMIT) view?.hideAddImage()
                }, { view?.uploadFail() }))
    }

    override fun setCover(position: Int) {
        cover = position
    }

    override fun deleteImage(position: Int) {
        if (position !in images.indices) return
        images.removeAt(position)
        // Example: images [a, b, c] with cover 2; deleting 0 gives [b, c] with cover 1, while
        // deleting 2 clears the cover to -1.
        if (cover == position) cover = -1 else if (cover > position) cover--
    }

    override fun deleteVideo() {
        video = null
    }

    override fun submit() {
        val v = view ?: return
        // Checks stop at the first failure, so only one error shows at a time.
        when {
            v.getName().isNullOrBlank() -> v.showError("请输入商品名称")
            images.isEmpty() -> v.showError("请上传商品图片")
            v.getCategory().isNullOrEmpty() -> v.showError("请选择商品分类")
            v.getColor().isNullOrEmpty() -> v.showError("请选择商品颜色")
            v.getStockQuantity().isNullOrEmpty() -> v.showError("请输入库存数量")
            v.getLimitNum().isNullOrEmpty() -> v.showError("请输入最低采购数量")
            v.getPrice().isNullOrEmpty() -> v.showError("请输入商品原价")
            v.getSpecialPrice().isNullOrEmpty() -> v.showError("请输入商品现价")
            else -> {
                // Images become type 0 in list order with only the cover flagged; the video, if
                // any, is added last as type 1. Example: [k1, k2], cover 1 and a video v give k1,
                // k2 as cover, then v.
                val pictures = images.mapIndexed { i, url -> ProductDetailResponse.Picture(url, "0", i == cover) } +
                        listOfNotNull(video?.let { ProductDetailResponse.Picture(it, "1", false) })
                val map = hashMapOf("id" to v.getId(), "name" to v.getName(), "category" to v.getCategory(),
                        "color" to v.getColor(), "stockQuantity" to v.getStockQuantity(), "minimum" to v.getLimitNum(),
                        "price" to v.getPrice(), "specialPrice" to v.getSpecialPrice(), "fullDescription" to v.getFullDescription(),
                        "shippingMethod" to v.getShippingMethod(), "isHot" to v.getIsHot().toString(), "picture" to Gson().toJson(pictures))
                v.showLoading()
                // The same map goes to both calls; only the id decides which one.
                val request = if (v.getId().isEmpty()) repository.addProduct(v.getToken(), map) else repository.updateProduct(v.getToken(), map)
                addDisposable(request.observeOn(mainScheduler).subscribeOn(ioScheduler)
                        .subscribe({ checkCode(it) }, { showDefaultError() }))
            }
        }
    }

    /** Colours and categories, the product to edit, an upload token (a String), else a saved product. */
    override fun dealResult(response: BaseResponse<*>) {
        // Order matters: the two typed responses are matched first, then any reply whose data is a
        // String is taken for an upload token, and everything else counts as a saved product.
        when {
            response is ProductSubsidiaryResponse -> view?.showDatas(response.data?.colors, response.data?.categorys)
            response is ProductDetailResponse -> response.data?.let { info ->
                info.productInfo?.picture?.forEach {
                    if (it.fileType != "0") video = it.pictureUrl
                    else {
                        // The cover index is the size before adding, which is the new image's
                        // position. Example: pictures image, video, cover image give images [u1,
                        // u3], cover 1 and video u2. Loaded entries are appended to any images
                        // already held.
                        if (it.isCover == true) cover = images.size
                        images.add(it.pictureUrl)
                    }
                }
                view?.showProductDetailInfo(info)
            }
            response.data is String -> upload(response.data)
            else -> view?.addSuccess()
        }
    }

    companion object {
        /**
         * At this many images hideAddImage is called.
         */
        const val IMAGE_LIMIT = 3
    }
}
