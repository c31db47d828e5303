package com.velmero.farmer.data.model

/**
 * The product categories and colours the server offers.
 */
class ProductSubsidiaryResponse : BaseResponse<ProductSubsidiaryResponse.Subsidiary>() {
    /**
     * Gson maps by field name, so categorys and ID must keep these spellings.
     */
    class Subsidiary(val categorys: List<Category>? = null, val colors: List<String>? = null)

    class Category(val ID: Long? = null, val name: String? = null)
}
