/*
 * Product detail answer; data wraps a single ProductInfo, whose picture list holds the product's
 * media.
 */
package com.velmero.farmer.data.model

class ProductDetailResponse : BaseResponse<ProductDetailResponse.ProductDetailInfo>() {
    class ProductDetailInfo(val productInfo: ProductInfo? = null)

    /**
     * Prices, stock and minimum arrive as strings. isHot and each picture's isCover are nullable
     * Booleans, so a missing value is null, not false.
     */
    class ProductInfo(val id: String? = null, val name: String? = null, val color: String? = null,
                      val category: String? = null, val categoryName: String? = null,
                      val stockQuantity: String? = null, val minimum: String? = null,
                      val fullDescription: String? = null, val price: String? = null,
                      val specialPrice: String? = null, val isHot: Boolean? = null,
                      val picture: List<Picture>? = null)

    /** fileType "0" is an image, anything else the video. */
    class Picture(val pictureUrl: String? = null, val fileType: String? = null, val isCover: Boolean? = null)
}
