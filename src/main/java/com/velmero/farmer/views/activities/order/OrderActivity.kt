/*
 * Shows the user's orders as five swipeable tabs, each an OrderFragment told which order status to
 * list through an int "type" argument. initView wires the pager to the tab strip, then opens the
 * page chosen by the launching intent.
 */
package com.velmero.farmer.views.activities.order

import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.MvpView
import com.velmero.farmer.views.fragments.order.OrderFragment
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlinx.android.synthetic.main.activity_order_layout.*

/**
 * 我的订单
 */
class OrderActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {


    // Titles and orderTypes are matched by index, so both must keep the same length and order; a
    // title without a type would throw while the pager is built.
    val tabTitles: ArrayList<String> = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")

    val orderTypes: IntArray = intArrayOf(Constants.OrderTab.ORDER_ALL, Constants.OrderTab.ORDER_WAIT_PAY, Constants.OrderTab.ORDER_WAIT_DELIVERY,
            Constants.OrderTab.ORDER_WAIT_RECEIVE, Constants.OrderTab.ORDER_FINISH)

    var mFragments: List<OrderFragment>? = null

    override fun getChildPresent(): Nothing? = null

    override fun getLayoutID(): Int = R.layout.activity_order_layout

    override fun initView() {
        super.initView()
        setTitleAndColor("我的订单")
        mFragments = mutableListOf()
        // Each tab gets its own OrderFragment, whose arguments carry the status constant for that
        // position under "type".
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, FragmentPagerItems.with(this).apply {
            tabTitles.forEachIndexed { index, title ->
                this.add(title, OrderFragment::class.java, Bundler().putInt("type", orderTypes[index]).get())
            }
        }.create())
        order_viewpager?.adapter = adapter

        // Runs after the adapter is set, so the tab strip can build its tabs from the pager's
        // pages.
        order_tab?.setViewPager(order_viewpager)


        //设置显示那一页
        if (intent.getStringExtra("type") != null) {
            // The string extra holds a page index, not a status constant: "2" opens the third tab,
            // 待发货.
            val type = Integer.valueOf(intent.getStringExtra("type"))
            order_viewpager?.currentItem = type
        } else {
            order_viewpager?.currentItem = 0
        }
    }
}
