/*
 * Runs a barcode scanner on screen and keeps a cart of scanned products grouped by shop, where the
 * buyer ticks products, changes quantities, deletes rows and places an order. A scan result is
 * stored and handed to the presenter through getScanResult, and the presenter answers with
 * showProductList. The adapter's flat list holds group rows and product rows side by side, and the
 * selection, total, delete and order code all walk that list. Each change to ticks, quantities or
 * rows ends in refreshBottomView, which recomputes mtotalPrice, and the pay button needs that
 * total to be non-zero. placeOrder gets its payload from getJsonData.
 */
package com.velmero.farmer.views.activities.scan

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.bertsir.zbar.Qr.Symbol
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.PayProductListInfo
import com.velmero.farmer.data.model.ScanCartGroup
import com.velmero.farmer.views.activities.scan.adapter.ScanCartAdapter
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import com.velmero.farmer.views.widgets.SelectNumDialog
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_scan_layout.*

class ScanActivity : BackBaseActivity<ScanContract.View, ScanPresenter>(), ScanContract.View {

    // Built and loaded in initView and released in onDestroy.
    private var soundPool: SoundPool? = null
    private var mAdapter: ScanCartAdapter? = null
    // After showProductList this is the same list the adapter shows, so changes made through the
    // adapter show up here too.
    private var mCartProducts: MutableList<MultiItemEntity>? = null
    // Sum of pumber times specialPrice over ticked product rows, rebuilt by refreshBottomView; a
    // value of 0.0 blocks the pay button.
    private var mtotalPrice: Double = 0.0
    private var mtotalCount: Int = 0
    private var isSelectAll = false
    private var isBottomDelete = false
    private var mScanResult: String? = null
    // 1 means add one, 2 means take one away, 3 means set mChangeProductNum; it must be set before
    // each call to showChangeNumSuccess.
    private var mChangeType = 0
    private var mCurrProduct: ScanCartGroup.ScanCartProduct? = null
    // Adapter index of the product row waiting for delete confirmation; -1 means none has been
    // picked yet.
    private var mSelectDeletePosition = -1
    // Read only when mChangeType is 3, and filled from the quantity dialog.
    private var mChangeProductNum = 1

    override fun initData() {
        super.initData()
        setTitleAndColor("扫一扫")
    }

    override fun initView() {
        super.initView()
        soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
        soundPool?.load(this, R.raw.qrcode, 1)
        scanner_view?.setType(1)
        scanner_view?.startScan()
        scanner_view?.setCornerColor(resources.getColor(R.color.color_40C963))
        scanner_view?.setLineSpeed(3000)
        scanner_view?.setLineColor(resources.getColor(R.color.color_40C963))
        // Sets the shared static scanner type before any scan can start.
        Symbol.scanType = 64
        scan_btn_start?.setOnClickListener {
            refreshScanTxt(false)
            // The callback is registered on each press, and it puts the button back to its idle
            // look before passing the text on.
            camera_view?.setScanCallback {
                refreshScanTxt(true)
                dealScanResult(it)
            }
            camera_view?.start()
        }

        // Flips the select-all flag and pushes it to every row; refreshBottomView then sets the
        // flag again from the real ticks.
        cart_checkbox_layout?.setOnClickListener {
            isSelectAll = !isSelectAll
            refreshAllProductSelectStatus(isSelectAll)
        }
        cart_bottom_btn_pay?.setOnClickListener {
            // This also blocks an order when the ticked products add up to zero, not only when
            // nothing is ticked.
            if (mtotalPrice == 0.0) {
                showToast("请先选择支付产品")
            } else {
                presenter?.placeOrder()
            }
        }

        initRecycler()

    }

    // The list replaces the cart; expanding after setNewData puts each group's products into the
    // shared list right after their group row.
    override fun showProductList(list: MutableList<MultiItemEntity>) {
        refreshEmpty(false)
        mCartProducts = list
        for (i in list.indices) {
            mAdapter?.collapse(i)
        }
        mAdapter?.setNewData(mCartProducts)
        mAdapter?.expandAll()
    }

    // A null list means failure; any other list finishes the screen, and only a single order id
    // also opens that order's detail page.
    override fun showPlaceOrderSuccess(orders: List<String>?) {
        if (orders == null) {
            showToast("下单失败")
        } else {
            if (orders.size == 1) {
                receiverData?.putString("orderId", orders[0])
                Router.Navigator.toOrderDetail(this, receiverData)
            }
            showToast("下单成功")
            finish()
        }
    }

    private fun refreshScanTxt(isEnd: Boolean) {
        if (isEnd){
            scan_btn_start?.text = "开始扫描"
            scan_btn_start?.setBackgroundResource(R.drawable.btn_ee774a_corner_100_background)
            scan_btn_start?.setTextColor(resources.getColor(R.color.white))
        }
        else{
            scan_btn_start?.text = "正在扫描..."
            scan_btn_start?.background = BitmapDrawable()
            scan_btn_start?.setTextColor(resources.getColor(R.color.color_ee774a))
        }
    }

    // dealScanResult sets this before it starts the query.
    override fun getScanResult(): String? {
        return mScanResult
    }

    // Gives the presenter the order payload built from the current ticks.
    override fun getJsonData(): String {
        return getSelectPayProducts()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_scan_layout
    }

    // The presenter gets the app repository, the main-thread scheduler and the IO scheduler.
    override fun getChildPresent(): ScanPresenter {
        return ScanPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    // The camera and the scanner view run only while the screen is in the foreground.
    override fun onResume() {
        super.onResume()
        camera_view?.start()
        scanner_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        camera_view?.stop()
        scanner_view?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        camera_view?.stop()
        soundPool?.release()
    }

    // Starts with an empty list so the adapter has data before any scan.
    private fun initRecycler() {
        mCartProducts = ArrayList()
        mAdapter = ScanCartAdapter(mCartProducts)
        scan_product_recycler?.adapter = mAdapter
        scan_product_recycler?.layoutManager = LinearLayoutManager(this)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {

                // A shop tick sets every one of its products to the same state.
                R.id.store_checkbox_layout -> {
                    //点击了商店的多选框
                    val data = adapter?.getItem(position) as ScanCartGroup
                    data.isSelect = !data.isSelect
                    val subItems = data.subItems
                    for (p in subItems) {
                        p.isSelect = data.isSelect
                    }
                    adapter.notifyDataSetChanged()
                    refreshBottomView()
                }
                R.id.product_checkbox_layout -> {
                    //点击了商品的多选框
                    val data = adapter.getItem(position) as ScanCartGroup.ScanCartProduct
                    data.isSelect = !data.isSelect
                    // The group row is found from the product so that the group tick can follow
                    // its products.
                    val parentPosition = adapter.getParentPosition(data)
                    val group = adapter.getItem(parentPosition) as ScanCartGroup
                    // A group is ticked only when all its products are ticked; for example,
                    // ticking the second of two products ticks the group, and clearing any product
                    // always clears it.
                    if (data.isSelect) {
                        val count = group.subItems.count { it.isSelect }
                        if (count == group.subItems.size) {
                            group.isSelect = true
                        } else {
                            group.isSelect = false
                        }
                    } else {
                        group.isSelect = false
                    }
                    adapter.notifyDataSetChanged()
                    refreshBottomView()
                }
                R.id.product_num -> {
                    val data = adapter.getItem(position) as ScanCartGroup.ScanCartProduct
                    showDialog(data)
                }
                // Only remembers the row and asks for confirmation; doDelete does the removal.
                R.id.product_del_goods -> {
                    isBottomDelete = false
                    mCurrProduct = adapter.getItem(position) as ScanCartGroup.ScanCartProduct
                    mSelectDeletePosition = position

                    showDeleteDialog()
                }
                R.id.product_btn_increase -> {
                    mChangeType = 1
                    val product = adapter.getItem(position) as ScanCartGroup.ScanCartProduct
                    mCurrProduct = product
                    // With stockQuantity 5 and pumber 5 the press is refused, so a quantity never
                    // goes above stock this way.
                    if (product.pumber >= product.stockQuantity) {
                        showToast("不能多于库存数量")
                    } else {
                        showChangeNumSuccess()
                    }
                }
                R.id.product_btn_minus -> {
                    val product = adapter.getItem(position) as ScanCartGroup.ScanCartProduct
                    mChangeType = 2
                    mCurrProduct = product
                    // With minimum 2 and pumber 2 the press is refused, so a quantity never drops
                    // below the minimum.
                    if (product.pumber <= product.minimum) {
                        showToast("不能少于最低采购数量")
                    } else {
                        showChangeNumSuccess()
                    }
                }
            }
        }
    }

    // The result is stored before the query starts, so getScanResult returns this scan while the
    // query runs.
    private fun dealScanResult(result: String) {
        mScanResult = result
        presenter?.queryProduct()
    }

    // Changes group rows and product rows alike, so every row ends up in the same state.
    private fun refreshAllProductSelectStatus(isSelect: Boolean) {
        mCartProducts?.let {
            for (p in it) {
                if (p is ScanCartGroup) {
                    p.isSelect = isSelect
                } else if (p is ScanCartGroup.ScanCartProduct) {
                    p.isSelect = isSelect
                }
            }
        }
        mAdapter?.notifyDataSetChanged()
        refreshBottomView()
    }

    private fun showDeleteDialog() {
        CustomDialogFragment
                .Builder()
                .setTitle("提示")
                .setMessage("是否删除所选产品")
                .setNegativeButton("取消")
                .setPositiveButton("确定") { doDelete() }
                .create()
                .show(supportFragmentManager, "delete")
    }

    // isBottomDelete picks the branch: true removes every ticked row, false removes the single
    // product row picked by its delete button.
    private fun doDelete() {
        if (isBottomDelete) {
            // Collects ticked rows of both kinds. A ticked group goes away as a row, and an
            // unticked group stays with whatever products are left.
            val temp = ArrayList<MultiItemEntity>()
            val mulData = mAdapter?.data
            for (p in mulData!!) {
                if (p is ScanCartGroup) {
                    if (p.isSelect) {
                        temp.add(p)
                    }
                } else if (p is ScanCartGroup.ScanCartProduct) {
                    if (p.isSelect) {
                        temp.add(p)
                    }
                }
            }
            // Deleted products also leave their shop's subItems, which the order JSON is built from.
            mulData.forEach { if (it is ScanCartGroup) it.subItems.removeAll(temp) }
            mAdapter?.data?.removeAll(temp)
            mAdapter?.notifyDataSetChanged()
            if (mAdapter?.data?.isEmpty() == true) {
                refreshEmpty(true)
            }
        } else {
            if (mSelectDeletePosition != -1) {
                // The group position is found before the product row is removed; the group row
                // sits above its products, so its index stays valid after the removal.
                val curr = mAdapter?.getItem(mSelectDeletePosition) as ScanCartGroup.ScanCartProduct
                val groupPosition = mAdapter?.getParentPosition(curr) ?: 0
                val group = mAdapter?.getItem(groupPosition) as ScanCartGroup
                mAdapter?.remove(mSelectDeletePosition)
                // A shop whose last product is deleted loses its row as well.
                if (group.subItems.size <= 1) {
                    mAdapter?.remove(groupPosition)
                } else {
                    group.subItems.remove(curr)
                    // Removing the only unticked product can leave every remaining product ticked,
                    // so the group tick is checked again.
                    checkGroupSelect(group)
                    mAdapter?.notifyDataSetChanged()
                }
                if (mCartProducts?.isEmpty() == true) {
                    refreshEmpty(true)
                }
            }
        }
        refreshBottomView()
    }

    // Counts ticked rows of both kinds; select-all is on only when every row is ticked. For
    // example, a ticked group with one ticked product of pumber 2 and specialPrice 3.5 gives 7.0
    // and count 2 of 2 rows, so select-all shows ticked.
    private fun refreshBottomView() {
        // An empty list gives a total of 0 and an unticked select-all.
        if (mCartProducts != null) {
            mCartProducts?.let {
                mtotalPrice = 0.0
                var count = 0
                for (p in it) {
                    if (p is ScanCartGroup) {
                        if (p.isSelect) {
                            count++
                        }
                    } else if (p is ScanCartGroup.ScanCartProduct) {
                        if (p.isSelect) {
                            count++
                            mtotalPrice += p.pumber * p.specialPrice.toDouble()
                        }
                    }
                }
                cart_bottom_pay_money?.text = "$mtotalPrice"
                if (count != 0 && count == mCartProducts?.size) {
                    isSelectAll = true
                    cart_checkbox?.setImageResource(R.drawable.cart_checked)
                } else {
                    isSelectAll = false
                    cart_checkbox?.setImageResource(R.drawable.cart_uncheck)
                }
            }
        }
    }

    //判断分组是否全选
    private fun checkGroupSelect(shop: ScanCartGroup) {
        // Can only set the tick, never clear it; a shop with no products counts as all ticked.
        val count = shop.subItems.count { it.isSelect }

        if (count == shop.subItems.size) {
            shop.isSelect = true
        }
    }

    // The dialog is bounded by minimum and stock, and picking the current quantity changes
    // nothing.
    private fun showDialog(product: ScanCartGroup.ScanCartProduct) {
        SelectNumDialog
                .Builder()
                .setLeastNum(product.minimum)
                .setTotalNum(product.stockQuantity)
                .setOnConfirmClick { it ->
                    if (it != product.pumber) {
                        mChangeType = 3
                        mCurrProduct = product
                        mChangeProductNum = it
                        showChangeNumSuccess()
                    }
                }
                .creat()
                .show(supportFragmentManager, "Pumber")
    }

    override fun refreshEmpty(show: Boolean) {
        if (show) {
            scan_empty_layout?.visibility = View.VISIBLE
        } else {
            scan_empty_layout?.visibility = View.GONE
        }
    }

    // Applies the pending change to mCurrProduct. The bounds for types 1 and 2 are checked by the
    // callers, and type 3 relies on the dialog's range.
    private fun showChangeNumSuccess() {
        when (mChangeType) {
            1 ->
                mCurrProduct!!.pumber++
            2 ->
                mCurrProduct!!.pumber--
            3 ->
                mCurrProduct?.pumber = mChangeProductNum
        }
        mAdapter?.notifyDataSetChanged()
        refreshBottomView()
    }

    // Builds one entry per shop that has at least one ticked product. The entry holds the shop id
    // as text and each ticked product's id and quantity as text. Product ticks decide what is
    // sent, and the group's own tick is not read. For example, shop 7 with x ticked at quantity 2
    // and y unticked gives one entry for shop 7 with only x. If nothing is ticked, Gson writes an
    // empty JSON array.
    private fun getSelectPayProducts(): String {
        val temp = ArrayList<PayProductListInfo>()
        mCartProducts?.let {
            for (i in it) {
                if (i is ScanCartGroup) {
                    val list = i.subItems?.filter {
                        it.isSelect
                    }
                    if (list?.isNotEmpty() == true) {
                        val pt = PayProductListInfo()
                        pt.shopId = i.shopId?.toString()
                        val productData = ArrayList<PayProductListInfo.PayProductInfo>()
                        for (p in list) {
                            // A missing product id is sent as an empty string.
                            productData.add(PayProductListInfo.PayProductInfo(p.id
                                    ?: "", p.pumber.toString()))
                        }
                        pt.productData = productData
                        temp.add(pt)
                    }
                }
            }
        }
        return Gson().toJson(temp)
    }

    // A matching result deletes every ticked row at once, without the confirmation dialog.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==10003&&resultCode== Activity.RESULT_OK){
            isBottomDelete = true
            doDelete()
        }
    }
}
