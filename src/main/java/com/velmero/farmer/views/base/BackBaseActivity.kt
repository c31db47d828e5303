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
     * Subclasses can override this to replace the default back behaviour, which ends with
     * finish().
     */
    open fun setBackClick(){
        val backLayout = findViewById<LinearLayout>(R.id.title_back_layout)
        backLayout?.run {
            backLayout.setOnClickListener {
                finish()
            }
        }
    }


}
