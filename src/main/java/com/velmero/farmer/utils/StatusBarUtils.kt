/*
 * Makes an activity draw behind the status bar, then fills the status bar area with a color or a
 * drawable and pads the content so it starts below it. A caller sets choices through chained
 * setters, which only store them in fields, and then calls init. init applies them in a fixed
 * order: full-screen window flags, the color, the drawable, the drawer's fitsSystemWindows flag,
 * and finally the action-bar padding. The layout helpers size their views from the platform's
 * status bar height resource. Most changes are gated on KitKat or later.
 */
package com.velmero.farmer.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

/**
 * The activity is fixed at construction. Nothing touches the window until init runs.
 */
class StatusBarUtils(activity: Activity) {

    /**
     * When null, init adds no color view. If both a color and a drawable are set, both are
     * applied, and the drawable's view is added after the color's.
     */
    private var mColor: Int? = null
    private var mDrawable: Drawable? = null
    private var mIsDrawerLayout: Boolean = false
    /**
     * Only read when mIsDrawerLayout is true. It must name a ViewGroup inside the DrawerLayout,
     * because both add methods cast the found view to ViewGroup.
     */
    private var mContentResourseIdInDrawer: Int = 0
    private var mActivity: Activity? = null
    /**
     * When true, init sets the content frame's top padding to the status bar height after the
     * color and drawable steps.
     */
    private var mIsActionBar: Boolean = false

    init {
        this.mActivity = activity
    }

    /**
     * Returns a new instance for the given activity. Settings already stored on this instance are
     * not carried over.
     */
    fun with(activity: Activity): StatusBarUtils {
        return StatusBarUtils(activity)
    }

    fun getColor(): Int? {
        return mColor
    }

    fun setColor(color: Int): StatusBarUtils {
        this.mColor = color
        return this
    }

    fun getDrawable(): Drawable? {
        return mDrawable
    }

    fun setDrawable(drawable: Drawable): StatusBarUtils {
        this.mDrawable = drawable
        return this
    }

    fun isDrawerLayout(): Boolean {
        return mIsDrawerLayout
    }

    fun isActionBar(): Boolean {
        return mIsActionBar
    }

    fun setIsActionBar(actionBar: Boolean): StatusBarUtils {
        this.mIsActionBar = actionBar
        return this
    }

    fun setDrawerLayoutContentId(drawerLayout: Boolean, contentId: Int): StatusBarUtils {
        this.mIsDrawerLayout = drawerLayout
        this.mContentResourseIdInDrawer = contentId
        return this
    }

    /**
     * Returns early when no activity is held. fullScreen must run first so the window lays out
     * under the status bar, which the added views and padding then cover.
     */
    fun init() {
        val activity = mActivity ?: return
        fullScreen(activity)
        // Skipped only when no color was set; any color, white (-1) included, is applied.
        mColor?.let { addStatusViewWithColor(activity, it) }
        if (mDrawable != null) {
            addStatusViewWithDrawble(activity, mDrawable!!)
        }
        if (isDrawerLayout()) {
            fitsSystemWindows(activity)
        }
        // setPadding replaces the existing padding rather than adding to it. So if the non-drawer
        // color path already padded by, say, 72px, the top padding stays 72px, not 144px.
        if (isActionBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
                    .setPadding(0, getStatusBarHeight(activity), 0, 0)
        }
    }

    /**
     * On Lollipop or later the activity must be an AppCompatActivity, or the cast fails. A missing
     * action bar is skipped.
     */
    fun clearActionBarShadow(): StatusBarUtils {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val actionBar = (mActivity as AppCompatActivity).supportActionBar
            actionBar?.elevation = 0f
        }
        return this
    }

    /**
     * Acts on the first child of the content frame so it insets itself by the system bars. Nothing
     * happens if the frame has no child.
     */
    private fun fitsSystemWindows(activity: Activity) {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        val mChildView = contentView.getChildAt(0)
        if (mChildView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mChildView.fitsSystemWindows = true
            // With clipToPadding off, the drawer's children can draw into the padded status bar
            // area instead of being cut at the inset.
            if (mChildView is DrawerLayout) {
                mChildView.clipToPadding = false
            }
        }
    }

    /**
     * Looks the platform dimension up by name. It returns 0 when the resource is not found (id 0),
     * which makes the added views zero-height and the padding zero. It logs every call.
     */
    fun getStatusBarHeight(activity: Activity): Int {
        var result = 0
        val resourceId = activity.resources.getIdentifier(
                "status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        Log.e("getStatusBarHeight", "" + result)
        return result
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels using the display metrics. It returns
     * 0 below Ice Cream Sandwich.
     */
    fun getActionBarHeight(context: Context): Int {
        var mActionBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        }
        return mActionBarHeight
    }

    /**
     * Handles two layouts. In a drawer, a status-bar-height colored view is stacked above the
     * drawer's content. Otherwise, the content is padded down and the color is painted into the
     * status bar area.
     */
    private fun addStatusViewWithColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isDrawerLayout()) {
                // Move the drawer's content into a vertical layout placed below a status bar view
                val contentLayout = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
                val statusView = LinearLayout(activity)
                statusView.orientation = LinearLayout.VERTICAL
                val statusBarView = View(activity)
                val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
                statusBarView.setBackgroundColor(color)
                statusView.addView(statusBarView, layoutParams)
                // The first child of the content frame must be a DrawerLayout, or this cast fails.
                val v = contentLayout as DrawerLayout
                val content = (activity.findViewById<View>(mContentResourseIdInDrawer) as ViewGroup)
                // The content must leave the drawer before it is added to statusView, because a
                // view can have only one parent.
                v.removeView(content)

                statusView.addView(content, content.layoutParams)

                // Index 0 puts the wrapper first in the DrawerLayout, where its main content
                // belongs, ahead of the drawer panes.
                v.addView(statusView, 0)
            } else {
                (activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
                        .setPadding(0, getStatusBarHeight(activity), 0, 0)
                // On Lollipop the window paints the color itself, which works because fullScreen
                // set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. On KitKat a colored view is added to the
                // decor view instead, under the translucent status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window.statusBarColor = color
                } else {
                    val decorView = activity.window.decorView as ViewGroup
                    val statusView = View(activity)
                    val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
                    statusView.setBackgroundColor(color)
                    decorView.addView(statusView, layoutParams)
                }
            }
        }
    }

    /**
     * Follows the color path but always uses an added view, even on Lollipop, because
     * statusBarColor accepts only a color and not a drawable.
     */
    private fun addStatusViewWithDrawble(activity: Activity, drawable: Drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarView = View(activity)
            val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
            // The background property needs API 16, so older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.background = drawable
            } else {
                statusBarView.setBackgroundDrawable(drawable)
            }
            if (isDrawerLayout()) {
                // Move the drawer's content into a vertical layout placed below the status bar view
                val contentLayout = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
                val statusView = LinearLayout(activity)
                statusView.orientation = LinearLayout.VERTICAL
                statusView.addView(statusBarView, layoutParams)
                val v = contentLayout as DrawerLayout
                val content = (activity.findViewById<View>(mContentResourseIdInDrawer) as ViewGroup)
                v.removeView(content)
                statusView.addView(content, content.layoutParams)
                v.addView(statusView, 0)
            } else {
                (activity.window.decorView as ViewGroup).addView(statusBarView, layoutParams)
                (activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup)
                        .setPadding(0, getStatusBarHeight(activity), 0, 0)
            }
        }
    }

    /**
     * On Lollipop it clears the translucent flag and sets LAYOUT_FULLSCREEN with LAYOUT_STABLE, so
     * content extends under a transparent status bar while insets stay fixed. On KitKat it sets
     * FLAG_TRANSLUCENT_STATUS instead.
     */
    private fun fullScreen(activity: Activity?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity?.window
                val decorView = window?.decorView
                window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                decorView?.systemUiVisibility = option

                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window?.statusBarColor = Color.TRANSPARENT
            } else {
                // This branch reads the window from mActivity rather than the parameter. init
                // passes the same activity, so both refer to one window.
                val winParams = mActivity?.window?.attributes
                if (winParams != null) {
                    winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                }
                // Assigning the attributes back is what makes the window apply the changed flags.
                mActivity?.window?.attributes = winParams
            }
        }
    }

    /**
     * Independent of the stored settings. It makes both the status bar and the navigation bar
     * transparent or translucent and lays the content out under them.
     */
    fun setStatusTransparent(activity: Activity?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity?.window
                val winParams = window?.attributes
                val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                if (winParams != null) {
                    winParams.flags = winParams.flags or bits
                }
                // On KitKat or later the activity must not be null, or this throws.
                window!!.attributes = winParams
                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            } else {
                val window = activity?.window
                val winParams = window?.attributes
                if (winParams != null) {
                    winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                }
                // On KitKat, both translucent flags are set together in the attributes before they
                // are reassigned to the window.
                winParams!!.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                window!!.attributes = winParams
            }
        }
    }
}
