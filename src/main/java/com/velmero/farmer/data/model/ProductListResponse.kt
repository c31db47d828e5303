/*
 * Product list answer; each row carries both name and productName, a single pictureUrl plus a
 * picture list, and its counts as Int.
 */
package com.velmero.farmer.data.model

class ProductListResponse : BaseListResponse<ProductListResponse.Product>() {
    class Product(val id: String? = null, val name: String? = null, val productName: String? = null,
                  val pictureUrl: String? = null, val picture: List<ProductDetailResponse.Picture>? = null,
                  val saleNum: Int? = null, val stockQuantity: Int? = null,
                  val price: String? = null, val specialPrice: String? = null)
}
