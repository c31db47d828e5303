/*
 * Builds a configurable alert dialog. A Builder fills in text, listeners and flags on one
 * CustomDialogFragment, and onCreateView later reads them once to show and wire only the requested
 * parts of a shared layout. Positive and negative buttons run their listener, then close the
 * dialog when showCloseBtn is true. For the code-sending layout, a countdown per type key lives in
 * CountTimeUtils.times. The dialog follows that countdown through TimeTaskEvent posts it receives
 * on EventBus between onAttach and onDestroyView. All configuration must happen before the dialog
 * is shown, because the views are filled only when they are created.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.velmero.farmer.R
import com.velmero.farmer.data.model.event.TimeTaskEvent
import com.velmero.farmer.Router.Navigator
import com.velmero.farmer.storage.CountTimeUtils
import com.velmero.farmer.storage.InputUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomDialogFragment : DialogFragment() {

    private var textPositiveButton: String? = null
    private var textNegativeButton: String? = null
    private var textMessage: String? = null
    /**
     * Public and set directly by Builder.setTextMessageMore; it gets its own view and is not given
     * mTextSize like the other two messages.
     */
    var textMessageMore: String? = null
    private var spannedMessage: Spanned? = null
    private var title: String? = null
    private var mStrCheckBox: String? = null
    /**
     * Never reassigned, so onCreateDialog always makes the dialog cancelable by the back key; only
     * cancel on touch outside is configurable.
     */
    private val mCancelable = true
    /**
     * When true, each positive or negative click dismisses after its listener runs; when false the
     * dialog stays open and the listener must close it.
     */
    private var showCloseBtn = true
    private var mBooTouchOutSide = false
    private var mShowEditText = false
    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels, so the default gives
     * 12sp on both textMessage and spannedMessage.
     */
    private var mTextSize = 12f
    /**
     * Key into CountTimeUtils.times and the filter applied to TimeTaskEvent; dialogs given the
     * same type share one countdown.
     */
    private var type: String? = null

    var mAlertTitle: TextView? = null
    var mAlertMessage: TextView? = null
    var mAlertMessage2: TextView? = null
    var mBtnNegative: Button? = null
    var mButtonSpace: View? = null
    var mBtnPositive: Button? = null
    var mProgressBar: ProgressBar? = null
    var mLayoutCheckBox: LinearLayout? = null
    var mBtnCheckBox: CheckBox? = null
    var mTxtCheckBox: TextView? = null
    var mEditLayout: View? = null
    var mForgetPwdTxt: TextView? = null
    var mCodeEditText: EditText? = null
    var mSendBtn: TextView? = null
    var mAlertMessageMore: TextView? = null
    var mEditText1: EditText? = null

    private var onPositiveButtonClickListener: (() -> Unit)? = null
    private var onNegativeButtonClickListener: (() -> Unit)? = null
    private var onSendBtnClickListener: (() -> Unit)? = null
    private var onForgetPwdClickListener: (() -> Unit)? = null
    private var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    private var hasPositiveButton = false
    private var hasNegativeButton = false

    private var showProgress = false
    private var showNextCheck = false
    private var showEditLayout = false
    private var autoDismiss = false

    /**
     * Reads the field shown by setShowEditText; throws if called before onCreateView has run
     * initView.
     */
    val editText: String
        get() = mEditText1!!.text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // What the Builder set lives only in that instance: one the system recreates has none of
        // it, so it closes instead of showing empty.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStyle(STYLE_NO_TITLE, theme)
        // Uses the activity's inflater, so the fragment must be attached; each optional part below
        // is touched only when its flag is set, otherwise it keeps the visibility the layout gives
        // it.
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_base_layout, container, false)
        initView(view)
        if (hasNegativeButton) {
            mBtnNegative!!.visibility = View.VISIBLE
            mBtnNegative!!.text = textNegativeButton
            // The listener runs first, and the dialog closes afterwards only if showCloseBtn is
            // true; a Builder defaultClick listener may already have dismissed it.
            mBtnNegative!!.setOnClickListener {
                onNegativeButtonClickListener?.invoke()
                if (showCloseBtn) {
                    dismiss()
                }
            }
        }
        if (hasPositiveButton) {
            mBtnPositive!!.visibility = View.VISIBLE
            mBtnPositive!!.text = textPositiveButton
            mBtnPositive!!.setOnClickListener {
                onPositiveButtonClickListener?.invoke()
                if (showCloseBtn) {
                    dismiss()
                }
            }
        }

        // The spacer is shown only when both buttons are visible, so a single button has no gap
        // beside it.
        if (hasPositiveButton && hasNegativeButton) {
            mButtonSpace!!.visibility = View.VISIBLE
        }

        // TextUtils.isEmpty treats null and "" alike, so an unset or empty title leaves the title
        // view as inflated.
        if (!TextUtils.isEmpty(title)) {
            mAlertTitle!!.visibility = View.VISIBLE
            mAlertTitle!!.text = title
        }

        if (!TextUtils.isEmpty(textMessage)) {
            mAlertMessage?.visibility = View.VISIBLE
            mAlertMessage?.text = textMessage
            mAlertMessage?.setTextSize(mTextSize)
        }

        if (!TextUtils.isEmpty(textMessageMore)) {
            mAlertMessageMore?.visibility = View.VISIBLE
            mAlertMessageMore?.text = textMessageMore
        }

        if (spannedMessage != null) {
            mAlertMessage2?.visibility = View.VISIBLE
            mAlertMessage2?.text = spannedMessage
            mAlertMessage2?.setTextSize(mTextSize)
        }

        if (showProgress) {
            mProgressBar?.visibility = View.VISIBLE
        }

        if (showNextCheck) {
            mLayoutCheckBox?.visibility = View.VISIBLE
            // The checkbox listener is attached only when setCheckButton was used; a null or empty
            // label keeps the layout's own text.
            mBtnCheckBox?.setOnCheckedChangeListener(onCheckedChangeListener)
            if (!TextUtils.isEmpty(mStrCheckBox)) {
                mTxtCheckBox!!.text = mStrCheckBox
            }
        }

        if (showEditLayout) {
            mEditLayout?.visibility = View.VISIBLE
            mSendBtn?.visibility = View.VISIBLE
            // Clicking send runs the caller's listener and then hides the keyboard for
            // mCodeEditText; the click itself starts no new countdown.
            mSendBtn?.setOnClickListener {
                onSendBtnClickListener?.invoke()
                InputUtils.hideKeyboard(mCodeEditText, activity)
            }
            // A countdown for this type may already be running from an earlier dialog; in that
            // case only the current remaining count is shown, with the button held unclickable,
            // instead of starting a second timer.
            if (!CountTimeUtils.times.containsKey(type)) {
                startTimerCount()
            } else {
                sendBtnText(CountTimeUtils.times[type])
                mSendBtn?.isClickable = false
            }
        }

        if (mShowEditText) {
            mEditText1?.visibility = View.VISIBLE
            mForgetPwdTxt?.visibility = View.VISIBLE
            mForgetPwdTxt?.setOnClickListener {
                // Opens the forgotten-password screen before the caller's listener runs.
                Navigator.openForgetPwd(context)
                onForgetPwdClickListener?.invoke()
            }
        }

        return view
    }

    private fun sendBtnText(timeTaskEvent: TimeTaskEvent?) {
        // Shows the remaining count with an "s" suffix, so a count of 42 becomes "42s".
        mSendBtn?.text = timeTaskEvent?.count?.toString() + "s"
    }

    /**
     * Must run before the flag checks in onCreateView, which dereference these views, several with
     * !!.
     */
    fun initView(view: View) {
        mAlertTitle = view.findViewById(R.id.alert_title)
        mAlertMessage = view.findViewById(R.id.alert_message)
        mAlertMessage2 = view.findViewById(R.id.alert_message2)
        mBtnNegative = view.findViewById(R.id.btn_negative)
        mButtonSpace = view.findViewById(R.id.button_space)
        mBtnPositive = view.findViewById(R.id.btn_positive)
        mProgressBar = view.findViewById(R.id.update_progress)
        mLayoutCheckBox = view.findViewById(R.id.alert_checkbox_layout)
        mBtnCheckBox = view.findViewById(R.id.alert_checkbox_btn)
        mTxtCheckBox = view.findViewById(R.id.alert_checkbox_text)
        mEditLayout = view.findViewById(R.id.dialog_edit_layout)
        mCodeEditText = view.findViewById(R.id.dialog_edit)
        mSendBtn = view.findViewById(R.id.dialog_send_btn)
        mAlertMessageMore = view.findViewById(R.id.alert_message_more)
        mEditText1 = view.findViewById(R.id.dialog_edit_1)
        mForgetPwdTxt = view.findViewById(R.id.dialog_forget_pwd)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registering here is what lets onTimeDownEvent receive countdown posts; the matching
        // unregister is in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super builds the Dialog so the new dialog picks up
        // custom_dialog.
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both values are read from fields at this point, so Builder calls that change them only
        // count if made before the dialog is shown.
        dialog.setCanceledOnTouchOutside(mBooTouchOutSide)
        dialog.setCancelable(mCancelable)
        return dialog
    }

    private fun setPositiveButton(text: String, click: () -> Unit) {
        this.textPositiveButton = text
        this.onPositiveButtonClickListener = click
        this.hasPositiveButton = true
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.autoDismiss = autoDismiss
    }

    /**
     * Needs the view to exist, and setShowProgress(true) for the bar to be visible; before
     * onCreateView the !! throws.
     */
    fun updateProgress(progress: Int) {
        mProgressBar!!.progress = progress
    }

    fun setOnSendBtnClickListener(onSendBtnClickListener: () -> Unit) {
        this.onSendBtnClickListener = onSendBtnClickListener
    }

    private fun setNegativeButton(text: String, onClickListener: () -> Unit) {
        this.textNegativeButton = text
        this.onNegativeButtonClickListener = onClickListener
        this.hasNegativeButton = true
    }

    private fun setCheckBoxButton(text: String, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        this.mStrCheckBox = text
        this.onCheckedChangeListener = onCheckedChangeListener
        this.showNextCheck = true
    }

    private fun setTitle(title: String) {
        this.title = title
    }

    fun setmBooTouchOutSide(mBooTouchOutSide: Boolean) {
        this.mBooTouchOutSide = mBooTouchOutSide
    }

    fun setShowProgress(showProgress: Boolean) {
        this.showProgress = showProgress
    }

    private fun setMessage(message: String) {
        this.textMessage = message
    }

    private fun setMessage(message: String, textSize: Float) {
        this.textMessage = message
        this.mTextSize = textSize
    }

    fun setShowEditLayout(showEditLayout: Boolean, type: String) {
        // The type is stored even when showEditLayout is false; onCreateView uses it only when the
        // edit layout is shown.
        this.showEditLayout = showEditLayout
        this.type = type
    }

    private fun setForgetPwdClick(onClickListener: () -> Unit) {
        this.onForgetPwdClickListener = onClickListener
    }

    private fun setSpannedMessage(spannedMessage: Spanned) {
        this.spannedMessage = spannedMessage
    }

    fun setShowCloseBtn(showCloseBtn: Boolean) {
        this.showCloseBtn = showCloseBtn
    }

    // Starts a 60 second countdown for this type unless one is already running
    fun startTimerCount() {
        // The button is disabled even when a countdown for this type is already running, and it
        // stays disabled until an event with count 0 arrives for the type.
        mSendBtn!!.isClickable = false
        if (!CountTimeUtils.times.containsKey(type)) {
            val timeTaskEvent = TimeTaskEvent()
            timeTaskEvent.type = type
            // A fresh TimeTaskEvent tagged with this type is handed over with 60 as the starting
            // count.
            CountTimeUtils().startNormalCountDownTime(60L, timeTaskEvent, null)
        }
    }

    /**
     * Runs on the main thread because it writes to mSendBtn; events whose type differs from this
     * dialog's are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event: TimeTaskEvent) {
        if (event.type == type) {
            // At zero the label returns to the get_code string and the button can be clicked
            // again; any other count, e.g. 59, is shown as "59s".
            if (event.count == 0L) {
                mSendBtn!!.text = getString(R.string.get_code)
                mSendBtn!!.isClickable = true
            } else {
                mSendBtn!!.text = "${event.count}s"
            }
        }
    }

    class Builder {
        /**
         * Each Builder wraps exactly one fragment, and create returns that same instance on every
         * call, so further Builder calls change a fragment already handed out.
         */
        internal var mDialogFragment = CustomDialogFragment()

        // Dismisses the dialog unless it was shown with the "update" tag
        val defaultClick: () -> Unit = {
            if ("update" != mDialogFragment.tag) {
                mDialogFragment.dismiss()
            }
        }

        fun create(): CustomDialogFragment {
            return mDialogFragment
        }

        /**
         * Without an explicit listener the button uses defaultClick; with showCloseBtn also true,
         * the click reaches dismiss through both paths.
         */
        fun setPositiveButton(text: String, onClickListener: () -> Unit = defaultClick): Builder {
            mDialogFragment.setPositiveButton(text, onClickListener)
            return this
        }

        fun setNegativeButton(text: String, onClickListener: () -> Unit = defaultClick): Builder {
            mDialogFragment.setNegativeButton(text, onClickListener)
            return this
        }

        fun setCheckButton(text: String, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener): Builder {
            mDialogFragment.setCheckBoxButton(text, onCheckedChangeListener)
            return this
        }

        fun setSendButton(clickListener: () -> Unit): Builder {
            mDialogFragment.setOnSendBtnClickListener(clickListener)
            return this
        }

        fun setTitle(title: String): Builder {
            mDialogFragment.setTitle(title)
            return this
        }

        fun setMessage(message: String): Builder {
            mDialogFragment.setMessage(message)
            return this
        }

        fun setTextMessageMore(messageOne: String): Builder {
            mDialogFragment.textMessageMore = messageOne
            return this
        }

        /**
         * The size is applied to both the plain and the spanned message, not only to this text.
         */
        fun setMessage(message: String, text_size: Float): Builder {
            mDialogFragment.setMessage(message, text_size)
            return this
        }

        fun setSpannedMessage(spannedMessage: Spanned): Builder {
            mDialogFragment.setSpannedMessage(spannedMessage)
            return this
        }

        fun setShowProgress(show: Boolean): Builder {
            mDialogFragment.setShowProgress(show)
            return this
        }

        fun setCanceledOnTouchOutside(enable: Boolean): Builder {
            mDialogFragment.setmBooTouchOutSide(enable)
            return this
        }

        fun setShowCloseBtn(showCloseBtn: Boolean): Builder {
            mDialogFragment.setShowCloseBtn(showCloseBtn)
            return this
        }

        fun setShowEditLayout(showEditLayout: Boolean, type: String): Builder {
            mDialogFragment.setShowEditLayout(showEditLayout, type)
            return this
        }

        fun setForgetPwdClickListener(clickListener: () -> Unit): Builder {
            mDialogFragment.setForgetPwdClick(clickListener)
            return this
        }

        /**
         * Sets the flag directly because the fragment has no setter for it; the same flag also
         * shows the forgotten-password link.
         */
        fun setShowEditText(): Builder {
            mDialogFragment.mShowEditText = true
            return this
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            mDialogFragment.setAutoDismiss(autoDismiss)
            return this
        }
    }
}
