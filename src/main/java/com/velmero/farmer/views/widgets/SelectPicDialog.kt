/*
 * Shows a dialog fragment anchored to the bottom of the screen, offering camera, gallery and
 * cancel choices, with callbacks supplied through setters or the nested Builder before the view is
 * created. initView makes each choice dismiss the dialog and then invoke its callback; cancel only
 * dismisses. onCreateDialog makes the window transparent and places it at the bottom, lifted by
 * MyUtils.dip2px(activity, 16f). onStart then sets its width to the screen width minus
 * MyUtils.dip2px(activity, 32f). The callbacks are plain fields, so they are not kept if the
 * system recreates the fragment.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.farmer.R
import com.velmero.farmer.storage.MyUtils

/**
 * @content 利用fragment显示选择图片来源的弹出框
 */
class SelectPicDialog : DialogFragment(){
    private var mTakePicCamera: View? = null
    private var mTakePicGallery:View? = null
    private var mBtnCancel: TextView? = null

    private var mOnCaremaClick: (() -> Unit)? = null
    private var mOnGalleryClick: (() -> Unit)? = null

    private var autoDismiss: Boolean = true
    /**
     * Read only in onCreateDialog, so setmBooTouchOutSide must be called before the dialog is
     * created; the Builder offers no setter for it.
     */
    private var mBooTouchOutSide = true
    private val mCancelable = true

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(DialogFragment.STYLE_NO_TITLE,theme)
        // A null inflater gives a null view, and initView then attaches no listeners because every
        // lookup uses safe calls.
        val view = inflater?.inflate(R.layout.dialog_select_pic_layout, container, false)
        initView(view)
        return view
    }

    fun initView(v: View?){
        mTakePicCamera = v?.findViewById(R.id.take_pic_camera)
        mTakePicGallery = v?.findViewById(R.id.take_pic_gallery)
        mBtnCancel = v?.findViewById(R.id.dialog_btn_cancel)
        mTakePicCamera?.setOnClickListener {
            // Dismissal is requested before the callback runs, so whatever the callback opens
            // comes up after the close has begun.
            this@SelectPicDialog.dismiss()
            mOnCaremaClick?.invoke()
        }
        mTakePicGallery?.setOnClickListener {
            this@SelectPicDialog.dismiss()
            mOnGalleryClick?.invoke()
        }

        mBtnCancel?.setOnClickListener { this@SelectPicDialog.dismiss() }
    }

    fun setOnCameraClick(onCameraClick: () -> Unit){
        mOnCaremaClick = onCameraClick
    }

    fun setOnGalleryClick(onGalleryClick: () -> Unit){
        mOnGalleryClick = onGalleryClick
    }

    fun setmBooTouchOutSide(booTouchOutSide: Boolean) {
        this.mBooTouchOutSide = booTouchOutSide
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        val mDialog = super.onCreateDialog(savedInstanceState)
        mDialog.setCanceledOnTouchOutside(mBooTouchOutSide)
        mDialog.setCancelable(mCancelable)

        // after dialog init 手动对window属性进行赋值
        val mWindow = mDialog.window
        mWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mWlp = mWindow.attributes

        // With BOTTOM gravity, y below is measured upward from the bottom edge.
        mWlp.gravity = Gravity.BOTTOM//设置对话框位置

        mWlp.y = MyUtils.dip2px(activity,16f) //设置Dialog距离底部的距离
        //       将属性设置给窗体
        mWindow.attributes = mWlp
        return mDialog
    }

    override fun onStart() {
        super.onStart()
        val mDialog = dialog
        // For example, if the display is 1080 px wide and dip2px(activity, 32f) returns 96, the
        // window becomes 984 px wide with wrap-content height.
        val mOutMetrics = DisplayMetrics()

        // onStart runs after onCreateDialog, so this width replaces the window's default layout;
        // there is no dialog when the fragment is not shown as one.
        if (mDialog != null) {
            activity.windowManager.defaultDisplay.getMetrics(mOutMetrics)
            val window = mDialog.window
            if (window != null)
                window.setLayout(mOutMetrics.widthPixels - MyUtils.dip2px(activity,32f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    class Builder{
        /**
         * Each Builder wraps one fragment, and create() returns that instance itself, so repeated
         * create() calls share one dialog and its callbacks.
         */
        private var mDialogFragment = SelectPicDialog()

        fun setOnCameraClick(click: () -> Unit):Builder{
            mDialogFragment.setOnCameraClick(click)
            return this
        }

        fun setOnGalleryClick(click: () -> Unit): Builder {
            mDialogFragment.setOnGalleryClick(click)
            return this
        }

        fun create(): SelectPicDialog {
            return mDialogFragment
        }
    }
}
