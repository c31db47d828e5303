/*
 * Shows a product list whose title depends on a type read from the launch extras: 0 for sales
 * statistics, anything else for stock counting. CountPresenter, CountAdapter and a linear layout
 * are handed to the base recycler activity, and each item's buttons either open product detail or
 * ask to take the product off sale. The tapped item's id is kept in mProductId so delProduct can
 * read it back through getProductId, and a successful delete or a refresh flag set elsewhere
 * reloads the list.
 */
package com.velmero.farmer.views.activities.count

import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.views.adapter.CountAdapter
import com.velmero.farmer.views.base.BaseRecyclerActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CountActivity : BaseRecyclerActivity<ProductListResponse.Product, ProductListResponse, CountContract.View, CountPresenter>(), CountContract.View {


    /**
     * 0 means sales statistics; initData reads it from the extras and falls back to 0 when there
     * are none.
     */
    private var mType = 0
    private var mProductId: String? = null


    override fun initData() {
        super.initData()

        mType = deliveryData?.getInt("type") ?: 0

        if (mType == 0) {
            setTitleAndColor("销售统计")
        } else {
            setTitleAndColor("盘点库存")
        }

    }

    override fun initView() {
        super.initView()

        mAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val dataItem = adapter.getItem(position) as ProductListResponse.Product

            // Stored before the button is identified, so the delete dialog that may open next acts
            // on this item.
            mProductId = dataItem.id

            when (view.id) {
                R.id.product_item_btn_right_1 -> {

                    // Type 1 goes to the detail screen; if receiverData is null nothing is stored,
                    // but navigation still happens.
                    receiverData?.putString("id", dataItem.id)
                    receiverData?.putInt("type",1)
                    Router.Navigator.toProductDetail(this@CountActivity,receiverData)

                }
                R.id.product_item_right_btn_0 -> {
                    showDelDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // reload the list once when another screen has flagged it for refresh
        if (Constants.count_need_refresh) {
            Constants.count_need_refresh = false
            // mLoadType is reset to 0 before onLoadData, the same as after a delete.
            mLoadType = 0
            presenter?.onLoadData()
        }
    }


    override fun getChildPresent(): CountPresenter {

        val repository = RemoteServiceProvider.provideAppRepo()
        val main = AndroidSchedulers.mainThread()
        val io = Schedulers.io()

        return CountPresenter(repository, main, io)

    }


    override fun getChildAdapter(): CountAdapter  {
        // The adapter is made in super.initData, before mType is set, so the type comes from the extras.
        return CountAdapter(deliveryData?.getInt("type") ?: 0)
    }

    override fun getChildLayoutManager(): LinearLayoutManager  = LinearLayoutManager(this)


    /**
     * Returns an empty string when no item has been tapped yet.
     */
    override fun getProductId(): String = mProductId.orEmpty()


    override fun delSuccess() {
        mLoadType = 0
        presenter?.onLoadData()
    }

    private fun showDelDialog() {
        CustomDialogFragment.Builder()
                .setTitle("下架提示")
                .setMessage("确定商品下架吗？")
                .setPositiveButton("确定") {
                    // delProduct reads the id through getProductId, so it acts on the item tapped
                    // last.
                    presenter?.delProduct()
                }
                .setNegativeButton("取消")
                .create().show(supportFragmentManager, "del")

    }

}
