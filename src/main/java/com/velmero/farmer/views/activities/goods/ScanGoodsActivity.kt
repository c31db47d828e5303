/*
 * Shows a read-only preview of a goods item that another screen hands over as a ScanGoodsInfo
 * under the key "info". initView sets the title and reads that object. It then fills an image
 * banner from its pictures and sets text views from its special price, price, name, description
 * and colour. No presenter is attached, so nothing is loaded or saved here.
 */
package com.velmero.farmer.views.activities.goods

import android.widget.TextView
import com.velmero.farmer.R
import com.velmero.farmer.data.model.AddProductInfo
import com.velmero.farmer.data.model.ScanGoodsInfo
import com.velmero.farmer.storage.BannerImageLoader
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.MvpView
import com.youth.banner.Banner
import com.youth.banner.Transformer

class ScanGoodsActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {

    private val mProductDetailInfo: AddProductInfo? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_scan_goods_layout
    }

    /**
     * Returning null means the screen runs with no child presenter and only shows the data it is
     * given.
     */
    override fun getChildPresent(): Nothing? {
        return null
    }

    override fun initView() {
        super.initView()
        setTitleAndColor("商品预览")
        // The caller must put a ScanGoodsInfo in the delivered extras; if it is missing or null,
        // this non-null cast throws before any view is filled.
        val info: ScanGoodsInfo = deliveryData?.getSerializable("info") as ScanGoodsInfo
        val images = info.pictures
        // The banner is set up only when pictures is non-null; an empty list still reaches
        // showBanners.
        if (images != null) {
            showBanners(images)
        }
        val nowPrice = findViewById<TextView>(R.id.flower_detail_now_price)
        // The special price goes in the now-price field and the plain price in the old-price
        // field.
        nowPrice?.text = info.specialPrice
        val oldPrice = findViewById<TextView>(R.id.flower_detail_old_price)
        oldPrice?.text = info.price
        val productName = findViewById<TextView>(R.id.flower_detail_product_name)
        productName?.text = info.name
        val des = findViewById<TextView>(R.id.flower_detail_product_des)
        des.text = info.fullDescription
        val color = findViewById<TextView>(R.id.flower_detail_color)
        color?.text = info.color
    }

    /**
     * Each call looks the banner up by id again; every setting must be applied before start(),
     * which is called last.
     */
    private fun showBanners(banners: List<String>) {
        findViewById<Banner>(R.id.flower_detail_banner)?.setImageLoader(BannerImageLoader())
        findViewById<Banner>(R.id.flower_detail_banner)?.setImages(banners)
        findViewById<Banner>(R.id.flower_detail_banner)?.setBannerStyle(1)
        findViewById<Banner>(R.id.flower_detail_banner)?.setBannerAnimation(Transformer.DepthPage)
        findViewById<Banner>(R.id.flower_detail_banner)?.isAutoPlay(true)
        // Auto-play advances every 5000 ms.
        findViewById<Banner>(R.id.flower_detail_banner)?.setDelayTime(5000)
        findViewById<Banner>(R.id.flower_detail_banner)?.setIndicatorGravity(6)
        findViewById<Banner>(R.id.flower_detail_banner)?.start()
    }
}
