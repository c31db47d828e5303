/*
 * A self-inflating LinearLayout that shows one of three states: a loading animation, an
 * image-title-message error panel, or a no-record panel. The type code from the ev_type attribute
 * is only recorded at construction and displays nothing. The string overloads of showErrorView map
 * a type to one of the display methods and then record it in currentErrorViewType. The display
 * methods all go through showProcess, which swaps the loader with the message container, and the
 * child references they use are filled only by init.
 */
package com.velmero.farmer.views.widgets

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmero.farmer.R

/**
 * 错误提示view
 */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.ev_style, defStyleRes: Int = 0) : LinearLayout(context, attrs) {
    /**
     * Type keys are compared by string equality; ERROR_VIEW_TYPE_ABNORMAL has no ev_type code, so
     * it can only be set through showErrorView.
     */
    companion object {
        val ERROR_VIEW_TYPE_HTTP_404 = "404"
        val ERROR_VIEW_TYPE_NO_PERMISSION = "no_permission"
        val ERROR_VIEW_TYPE_NO_RECORD = "no_record"
        val ERROR_VIEW_TYPE_LOADING = "loading"
        val ERROR_VIEW_TYPE_JUMPER = "jumper"
        val ERROR_VIEW_TYPE_ABNORMAL = "查询异常"
    }

    /**
     * 加载指示图
     */
    private var mLoadingView: ImageView? = null
    /**
     * 错误提示图片
     */
    private var mErrorImage: ImageView? = null
    /**
     * 错误提示 title
     */
    private var mErrorTitle: TextView? = null
    /**
     * 错误提示信息
     */
    private var mErrorMsg: TextView? = null
    /**
     * 提示view容器
     */
    private var mErrorMessageLayout: LinearLayout? = null

    /**
     * Written at construction from ev_type and by both string overloads of showErrorView,
     * including types that change nothing on screen.
     */
    private var currentErrorViewType = ERROR_VIEW_TYPE_NO_RECORD

    init {
        init(attrs, defStyleAttr, defStyleRes)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ErrorView, defStyleAttr, defStyleRes)
        // Codes 0 to 4 map to the types; 0 is the default, and any other code leaves the initial
        // NO_RECORD value.
        when (typedArray.getInt(R.styleable.ErrorView_ev_type, 0)) {
            0 -> currentErrorViewType = ERROR_VIEW_TYPE_NO_RECORD
            1 -> currentErrorViewType = ERROR_VIEW_TYPE_NO_PERMISSION
            2 -> currentErrorViewType = ERROR_VIEW_TYPE_HTTP_404
            3 -> currentErrorViewType = ERROR_VIEW_TYPE_LOADING
            4 -> currentErrorViewType = ERROR_VIEW_TYPE_JUMPER
            else -> {
            }
        }
        // The TypedArray must not be read after recycle, so every attribute is taken first.
        typedArray.recycle()
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search its inflated children.
        val view = inflater.inflate(R.layout.error_view_layout, this, true)
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        mLoadingView = view.findViewById(R.id.error_loading_view)
        mErrorImage = view.findViewById(R.id.error_image)
        mErrorTitle = view.findViewById(R.id.error_title)
        mErrorMsg = view.findViewById(R.id.error_msg)
        mErrorMessageLayout = view.findViewById(R.id.error_message_layout)
        // The transition animates the visibility swaps made by the show methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutTransition = LayoutTransition()
        }
    }

    /**
     * Hiding the loader does not bring the message container back; callers that want the panel
     * must show it themselves. The safe cast skips start and stop if the drawable is not an
     * animation.
     */
    fun showProcess(show: Boolean) {
        if (show) {
            mErrorMessageLayout?.visibility = View.GONE
            mLoadingView?.visibility = VISIBLE
            (mLoadingView?.drawable as? AnimationDrawable)?.start()
        } else {
            mLoadingView?.visibility = GONE
            (mLoadingView?.drawable as? AnimationDrawable)?.stop()
        }
    }

    /**
     * 设置错误提示信息，默认为网络异常
     *
     * @param type 错误提示类型
     */
    fun showErrorView(type: String) {
        // 404 and ABNORMAL both get the fixed network-error title and message.
        if (type == ERROR_VIEW_TYPE_HTTP_404 || type == ERROR_VIEW_TYPE_ABNORMAL) {
            val title = context
                    .getString(R.string.error_net)
            val content = context.getString(R.string.error_net_msg)
            showErrorView(R.drawable.network_error, title, content)
        } else if (type == ERROR_VIEW_TYPE_NO_RECORD) {
            showNoCordView()
        } else if (type == ERROR_VIEW_TYPE_LOADING) {
            showProcess(true)
        } else if (type == ERROR_VIEW_TYPE_JUMPER) {
            /*default is hidden*/
        } else {
            // Any unrecognised type is shown as the message text, e.g. showErrorView("Timeout")
            // shows the network image, the error_net title and "Timeout".
            val title = context
                    .getString(R.string.error_net)

            showErrorView(R.drawable.network_error, title, type)
        }
        currentErrorViewType = type
    }

    /**
     * 设置特定错误提示信息，暂不支持jumper
     *
     * @param type
     * @param title
     * @param msg
     */
    fun showErrorView(type: String, title: String, msg: String) {
        // Title and msg are used only for 404 and ABNORMAL; an unrecognised type changes nothing
        // on screen but is still recorded.
        if (type == ERROR_VIEW_TYPE_HTTP_404 || type == ERROR_VIEW_TYPE_ABNORMAL) {

            showErrorView(R.drawable.network_error, title, msg)
        } else if (type == ERROR_VIEW_TYPE_NO_RECORD) {
            showNoCordView()
        } else if (type == ERROR_VIEW_TYPE_LOADING) {
            showProcess(true)
        } else if (type == ERROR_VIEW_TYPE_JUMPER) {
        }
        currentErrorViewType = type
    }

    /**
     * 设置错误提示信息
     *
     * @param imageRes 错误提示图片
     * @param title    错误提示 title
     * @param msg      错误提示信息
     */
    fun showErrorView(@DrawableRes imageRes: Int, title: String,
                      msg: String) {
        // The loader is stopped first because showProcess(false) leaves the message container
        // hidden; the next lines reveal it.
        showProcess(false)
        visibility = VISIBLE
        // The non-null assertion throws if the inflated layout lacks error_message_layout.
        mErrorMessageLayout!!.visibility = View.VISIBLE
        mErrorImage?.setImageResource(imageRes)
        mErrorTitle?.text = title
        mErrorMsg?.text = msg
        // The no-record view leaves the title hidden, so it is shown again here.
        mErrorTitle?.visibility = View.VISIBLE
    }

    /**
     * 显示无记录提示
     */
    fun showNoCordView() {
        visibility = VISIBLE
        showProcess(false)
        // This background colour is not reset by the other show methods.
        setBackgroundColor(resources.getColor(R.color.normal_bg_color))
        mErrorMsg?.text = context.getString(R.string.error_no_record)
        mErrorImage?.setImageResource(R.drawable.error_no_record)
        mErrorTitle?.visibility = View.GONE
        mErrorMessageLayout?.visibility = View.VISIBLE
    }
}
