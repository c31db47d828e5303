/*
 * Shows the outcome of a submission in a dialog fragment whose nested Builder writes status, tip,
 * message, button text and click callback straight into the private fields of one fragment
 * instance. When the view is created, initView copies those fields into the inflated layout and
 * picks the image from the status. The button runs the callback and then closes the dialog. All
 * Builder setters must run before the view is created, because the fields are read only then.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velmero.farmer.R

/**
 * @content 提交信息后对结果的说明
 */
class CallBackDialog : DialogFragment() {
    /**
     * Null leaves the layout's own image; 0 shows the call image, 1 the success image, and any
     * other value, for example -1 or 2, the error image.
     */
    private var mStatus: Int? = null
    private var mTipStr: String? = null
    private var mMsgStr: String? = null
    private var mBtnText: String? = null
    private var mClick: (() -> Unit)? = null
    /**
     * Read only in onCreateDialog, and nothing in this class changes it, so touching outside
     * always cancels.
     */
    private var mBooTouchOutSide = true
    private val mCancelable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // What the Builder set lives only in that instance: one the system recreates has none of
        // it, so it closes instead of showing empty.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Builds the result dialog from the builder's fields; those fields are plain members, so they
     * are lost if the system recreates the fragment without the builder, and it then closes.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(DialogFragment.STYLE_NO_TITLE,theme)
        val view = activity.layoutInflater.inflate(R.layout.dialog_call_back_layout, container, false)
        initView(view)
        return view
    }

    fun initView(v:View) {
        val mTipText = v.findViewById(R.id.dialog_call_back_tip) as TextView?
        val mImg = v.findViewById(R.id.dialog_call_back_img) as ImageView?
        if(mTipStr != null )
            // The tip is assigned only when set, so the layout text stays otherwise; the message
            // below is always assigned, so a null message clears it.
            mTipText?.text = mTipStr
        (v.findViewById(R.id.dialog_call_back_msg) as TextView?)?.text = mMsgStr
        when(mStatus) {
            null ->{
            }
            0 ->{ //通知回呼
                mImg?.setImageResource(R.drawable.call)
            }
            1 ->{
                mImg?.setImageResource(R.drawable.success)
            }
            else ->{
                mImg?.setImageResource(R.drawable.dialog_error) //失败
            }
        }
        // Unlike the other views this cast is non-null, so a layout without this id throws here.
        val btn = v.findViewById(R.id.dialog_call_back_btn) as TextView
        btn.text = mBtnText
        btn.setOnClickListener {
                // Without setOnBtnClick the click only closes the dialog.
                mClick?.invoke()
                dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog, which builds the dialog with it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog)
        val mDialog = super.onCreateDialog(savedInstanceState)
        mDialog.setCanceledOnTouchOutside(mBooTouchOutSide)
        mDialog.setCancelable(mCancelable)
        return mDialog
    }

    class Builder {
        /**
         * Every setter changes this one instance, and creat() returns it rather than a copy, so
         * calling creat() twice yields the same fragment.
         */
        private val mDialogFragment = CallBackDialog()
        fun setTip(tip:String):Builder{
            mDialogFragment.mTipStr = tip
            return this
        }

        fun setMsg(msg: String):Builder{
            mDialogFragment.mMsgStr = msg
            return this
        }

        fun setStatus(status: Int): Builder {
            mDialogFragment.mStatus = status
            return this
        }

        fun setOnBtnClick(text:String,click: () -> Unit): Builder {
            mDialogFragment.mClick = click
            mDialogFragment.mBtnText = text
            return this
        }

        fun creat(): CallBackDialog {
            return mDialogFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
