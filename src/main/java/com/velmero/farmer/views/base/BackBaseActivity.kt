package com.velmero.farmer.views.base

import android.widget.ImageView
import android.widget.LinearLayout
import com.velmero.farmer.R

abstract class BackBaseActivity<M: MvpView, T: BasePresenter<M>>: BaseActivity<M, T>(){

    private var mDefaultUserId: String? = null
    /**
     * The back layout is optional; screens without title_back_layout skip the handler.
     */
    override fun initView() {
        super.initView()
        val backLayout = findViewById<LinearLayout>(R.id.title_back_layout)
        backLayout?.run {
            backLayout.setOnClickListener {
                setBackClick()
            }
        }
    }

    open fun setBackImage(imgId: Int){
        val backImg = findViewById<ImageView>(R.id.title_back_img)
        backImg?.run {
            backImg.setImageResource(imgId)
        }
    }

    /**
     * Called on a tap on the back arrow; the default closes the screen. Subclasses can override it.
     */
    open fun setBackClick(){
        finish()
    }


}
