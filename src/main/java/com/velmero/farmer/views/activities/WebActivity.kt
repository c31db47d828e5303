/*
 * Displays a fixed web page in a WebView on a back-enabled screen with a set title, and runs
 * without a presenter.
 */
package com.velmero.farmer.views.activities

import android.webkit.WebView
import com.velmero.farmer.R
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.MvpView

class WebActivity: BackBaseActivity<MvpView, BasePresenter<MvpView>>() {
    // this page works without a presenter
    override fun getChildPresent(): Nothing? {
      return null
    }

    override fun initView() {
        super.initView()
        setTitleAndColor("用户注册协议")
        val webView = findViewById<WebView>(R.id.webView)
        // The safe call skips loading when the layout has no view with this ID.
        webView?.loadUrl("http://app.example/plain/production")
    }
    override fun getLayoutID(): Int {
        return R.layout.activity_declare_layout

    }

}
