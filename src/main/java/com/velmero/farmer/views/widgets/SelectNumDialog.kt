/*
 * Shows a quantity picker where the user types a number or steps it with minus and plus buttons,
 * kept between leastNum and totalNum. A caller fills one instance through the nested Builder,
 * which writes the private fields directly before the dialog is shown. onCreateView binds the
 * views, seeds the text box and wires every click listener. Confirm checks the typed value: an
 * out-of-range number shows a message and snaps the box to the bound it broke, while an in-range
 * number closes the dialog and passes the number to the callback. selectNum is shared by the
 * buttons and the confirm path as the last known quantity.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velmero.farmer.R

/**
 * Values come only from Builder fields, not arguments, so they are not restored if the fragment is
 * recreated; the recreated fragment closes.
 */
class SelectNumDialog : DialogFragment() {

    private var title: String? = null

    private var leastNum = 1

    /**
     * Upper bound. With the default 0 and leastNum at 1, confirm accepts no number and plus never
     * steps, so callers set it through the Builder.
     */
    private var totalNum = 0

    /**
     * Last known quantity; each button rereads it from the text box before stepping, and a clamp
     * on confirm rewrites it.
     */
    private var selectNum = 1

    /**
     * Called only with a number already checked against both bounds.
     */
    private var onConfirmClick: ((num: Int) -> Unit)? = null

    private var titleView: TextView? = null

    private var reduceBtn: ImageView? = null

    private var increaseBtn: ImageView? = null

    private var numEdit: EditText? = null

    private var cancelBtn: TextView? = null

    private var confirmBtn: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // What the Builder set lives only in that instance: one the system recreates has none of
        // it, so it closes instead of showing empty.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)

        val rootView = activity.layoutInflater.inflate(R.layout.dialog_change_num, container, false)

        titleView = rootView.findViewById(R.id.dialog_title)
        reduceBtn = rootView.findViewById(R.id.dialog_reduceNum)
        increaseBtn = rootView.findViewById(R.id.dialog_increaseNum)
        numEdit = rootView.findViewById(R.id.dialog_num)
        cancelBtn = rootView.findViewById(R.id.dialog_Nbutton)
        confirmBtn = rootView.findViewById(R.id.dialog_Pbutton)

        if (!title.isNullOrEmpty()) titleView?.text = title

        // Starts at the minimum purchase count when that is above the default 1; the +/- buttons
        // step from the typed number (or the last value they or a clamp set).
        if (selectNum < leastNum) selectNum = leastNum
        numEdit?.setText(selectNum.toString())
        // With leastNum 2 and totalNum 10, typing "15" shows a message and the box becomes "10";
        // typing "1" shows a message and the box becomes "2"; typing "7" closes the dialog and
        // passes 7.
        confirmBtn?.setOnClickListener {
            if (numEdit?.text.isNullOrEmpty()) {
                MessageDialog(activity, "请输入采购数量").show()
            } else {
                // A number beyond Int range counts as more than the stock.
                val num = numEdit?.text?.toString()?.toIntOrNull() ?: Int.MAX_VALUE
                if (num < leastNum) {
                    MessageDialog(activity, "不能少于最低采购数量").show()
                    numEdit?.setText(leastNum.toString())
                    selectNum = leastNum
                } else if (num > totalNum) {
                    MessageDialog(activity, "不能多于库存数量").show()
                    numEdit?.setText(totalNum.toString())
                    selectNum = totalNum
                } else {
                    // Closes before the callback runs, so the callback sees the dialog already
                    // being dismissed.
                    dismiss()
                    onConfirmClick?.invoke(num)
                }
            }
        }
        cancelBtn?.setOnClickListener {
            dismiss()
        }
        reduceBtn?.setOnClickListener {
            // Empty or unparseable text keeps the previous selectNum. With the box at "5" and
            // leastNum 1, the box becomes "4"; at "1" only the message shows.
            selectNum = numEdit?.text?.toString()?.toIntOrNull() ?: selectNum
            if (selectNum <= leastNum) {
                MessageDialog(activity, "不能少于最低采购数量").show()
            } else {
                numEdit?.setText((--selectNum).toString())
            }
        }
        increaseBtn?.setOnClickListener {
            // With totalNum 10, a box at "9" becomes "10"; at "10" or above only the message shows
            // and the text is left as typed.
            selectNum = numEdit?.text?.toString()?.toIntOrNull() ?: selectNum
            if (selectNum >= totalNum) {
                MessageDialog(activity, "不能多于库存数量").show()
            } else {
                numEdit?.setText((++selectNum).toString())
            }
        }
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside or pressing back closes the dialog without calling onConfirmClick.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        return dialog
    }

    class Builder {

        /**
         * Each setter writes into this one instance and creat returns it, so later calls on the
         * same Builder change the dialog already handed out.
         */
        val mDialogFragment = SelectNumDialog()

        fun setTitle(title: String): Builder {
            mDialogFragment.title = title
            return this
        }

        fun setLeastNum(num: Int): Builder {
            mDialogFragment.leastNum = num
            return this
        }

        fun setTotalNum(num: Int): Builder {
            mDialogFragment.totalNum = num
            return this
        }

        fun setOnConfirmClick(click: (num: Int) -> Unit): Builder {
            mDialogFragment.onConfirmClick = click
            return this
        }

        fun creat(): SelectNumDialog {
            return mDialogFragment
        }
    }
}
