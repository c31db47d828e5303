/*
 * Contract for the add-or-edit product screen: the view supplies form values, file paths and the
 * product id, and shows lists, details and upload results; the presenter loads data, manages
 * uploaded images and the video, and submits.
 */
package com.velmero.farmer.views.activities.goods

import com.velmero.farmer.data.model.ProductDetailResponse
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface UpdateGoodsContract {
    interface View : MvpView {
        fun showDatas(colors: List<String>?, categorys: List<ProductSubsidiaryResponse.Category>?)
        fun showProductDetailInfo(productDetailInfo: ProductDetailResponse.ProductDetailInfo)
        /**
         * An empty id makes submit add a new product; any other id updates that product.
         */
        fun getId(): String
        fun getImagePath(): String?
        /** 0 an image, 1 the video. */
        fun getFileType(): Int
        fun getVideoPath(): String?
        fun getLimitNum(): String?
        fun getName(): String?
        fun getColor(): String?
        fun getCategory(): String?
        fun getStockQuantity(): String?
        fun getFullDescription(): String?
        fun getPrice(): String?
        fun getSpecialPrice(): String?
        fun getShippingMethod(): String?
        fun getIsHot(): Boolean
        fun uploadImageSuccess()
        fun uploadFail()
        fun addSuccess()
        /**
         * Called once the image count reaches the presenter's limit of three.
         */
        fun hideAddImage()
    }

    interface Present : MvpPresenter<View> {
        /** Colours and categories. */
        fun init()
        /** The product of getId, for editing. */
        fun loadProductDetail()
        fun uploadImages()
        fun setCover(position: Int)
        fun deleteImage(position: Int)
        fun deleteVideo()
        fun submit()
    }
}
