/*
 * A multi-select list dialog: the Builder writes a title, a list of labels and a confirm callback
 * into the fragment's private fields, and creat hands back that same fragment for the caller to
 * show. onCreateView then inflates the layout, feeds the labels to a MultSelectAdapter and wires
 * both buttons. Each tap flips isSelected on a Label the adapter holds. The confirm callback takes
 * no arguments, so the choices are read from those Label objects.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.farmer.R
import com.velmero.farmer.data.model.Label
import com.velmero.farmer.views.adapter.MultSelectAdapter

/**
 * Options are stored in fields by the Builder, not in arguments, so they are lost if the system
 * recreates the fragment; the recreated fragment closes.
 */
class MultSelectDialog : DialogFragment() {
    private var mTitle: TextView? = null
    private var mRecycler: RecyclerView? = null
    private var mCancelBtn: TextView? = null
    private var mConfirmBtn: TextView? = null

    /**
     * Runs only from the confirm button, after dismiss has been called.
     */
    private var onConfirmClick: (() -> Unit)? = null
    private var mAdapter: MultSelectAdapter? = null

    private var mTitleStr: String? = null
    private var mLabels: List<Label>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // What the Builder set lives only in that instance: one the system recreates has none of
        // it, so it closes instead of showing empty.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing theme keeps the current theme id, so only the no-title style changes here.
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)
        val v = activity!!.layoutInflater.inflate(R.layout.mult_select_dialog_layout, container, false)
        mTitle = v.findViewById(R.id.alert_title)
        mRecycler = v?.findViewById(R.id.mult_select_recycler)
        mCancelBtn = v.findViewById(R.id.dialog_Nbutton)
        mConfirmBtn = v.findViewById(R.id.dialog_Pbutton)


        mAdapter = MultSelectAdapter()
        mRecycler?.layoutManager = LinearLayoutManager(activity)
        mRecycler?.adapter = mAdapter
        // A null or empty list leaves the adapter empty.
        mLabels?.takeIf { it.isNotEmpty() }?.let { mAdapter?.setNewData(it) }
        // Tapping an item toggles its selection state
        mAdapter?.setOnItemClickListener { adapter, view, position -> (adapter.getItem(position) as Label).isSelected = !(adapter.getItem(position) as Label).isSelected
            // Every row is redrawn, since the flip changes the Label in place rather than through
            // the adapter.
            mAdapter?.notifyDataSetChanged()
        }
        // A null or empty title keeps whatever text the layout gives the title view.
        mTitleStr?.takeIf { it.isNotEmpty() }?.let { mTitle?.text = it }
        mConfirmBtn?.setOnClickListener {dismiss()
        onConfirmClick?.invoke()}
        mCancelBtn?.setOnClickListener {dismiss()}
        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // This is set before super.onCreateDialog, so the dialog is built with custom_dialog.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog)
            return super.onCreateDialog(savedInstanceState).apply {
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder {

        /**
         * Each Builder makes one fragment, so calling creat twice returns the same instance.
         */
        val mDialogFragment: MultSelectDialog = MultSelectDialog()

        fun setTitle(title: String): Builder {
            mDialogFragment.mTitleStr = title
            return this
        }

        fun setOnConfirmClick(click: () -> Unit): Builder {
            mDialogFragment.onConfirmClick = click
            return this
        }
        fun setLabels(labels: List<Label>): Builder {
            // The caller's list is kept by reference, not copied.
            mDialogFragment.mLabels = labels
            return this
        }

        fun creat(): MultSelectDialog {
            return mDialogFragment
        }
    }
}
