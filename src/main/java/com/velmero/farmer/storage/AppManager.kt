/*
 * Keeps a process-wide record of open activities so that they can be closed singly, in groups or
 * all at once, and so that the app can be shut down. Every tracked activity goes on the main stack
 * through addActivity. It can also be marked for one of two side groups through addLoginRemove or
 * addOtherRemove; those calls do not add it to the main stack. Each stack is created on its first
 * add. Finishing through any method here also drops the activity from the main stack, so the
 * stacks stay in step.
 */
package com.velmero.farmer.storage

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.Log
import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
object AppManager {
    private val TAG = "AppManager"
    private var activityStack //activity栈
            : Stack<Activity?>? = null

    private var instance: AppManager? = null

    private var loginRemoves: Stack<Activity?>? = null

    private var otherRemoves: Stack<Activity?>? = null

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack?.add(activity)
    }

    /**
     * Only marks the activity for a later finishAllLoginRemoves; it is tracked on the main stack
     * only if addActivity was also called.
     */
    fun addLoginRemove(activity: Activity) {
        if (loginRemoves == null) {
            loginRemoves = Stack()
        }
        loginRemoves?.add(activity)
    }

    fun addOtherRemove(activity: Activity) {
        if (otherRemoves == null) {
            otherRemoves = Stack()
        }
        otherRemoves!!.add(activity)
    }

    /**
     * Finishes every marked activity, removes the same instances from the main stack and then
     * empties the group. An activity that is also in otherRemoves stays in that group.
     */
    fun finishAllLoginRemoves() {
        if (loginRemoves == null) {
            return
        }
        if (loginRemoves?.isEmpty() != true) {
            val removes = loginRemoves
            if (removes != null) {
                val it = removes.iterator()
                while (it.hasNext()) {
                    val next = it.next()
                    next?.finish()
                }
                activityStack?.removeAll(removes)
                loginRemoves?.clear()
            }
        }
    }

    /**
     * Works like finishAllLoginRemoves but for the otherRemoves group.
     */
    fun finishAllOtherRemoves() {
        if (otherRemoves == null) {
            return
        }
        if (!otherRemoves!!.isEmpty()) {
            val removes = otherRemoves
            if (removes != null) {
                val it = removes.iterator()
                while (it.hasNext()) {
                    val next = it.next()
                    next?.finish()
                }
                activityStack?.removeAll(removes)
                otherRemoves?.clear()
            }
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        // The stack must hold at least one activity, because Stack.lastElement throws
        // NoSuchElementException when it is empty.
        return activityStack?.lastElement()
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        val activity = activityStack?.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // The activity is removed from both side groups as well as the main stack, so a later
            // group finish cannot reach an activity that is already closed.
            loginRemoves?.remove(activity)
            otherRemoves?.remove(activity)
            activityStack?.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        // filter copies the matches into a new list first, so finishActivity can remove entries
        // from activityStack during the loop. The match uses exact class equality, so subclasses
        // of cls are not finished.
        val matches = activityStack?.filter { it?.javaClass == cls } ?: return
        for (activity in matches) {
            finishActivity(activity)
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        if (activityStack == null) {
            return
        }
        if (!activityStack!!.isEmpty()) {
            // The side groups are cleared first because every activity in them is about to be
            // finished through the main stack.
            loginRemoves?.clear()
            otherRemoves?.clear()
            val stack = activityStack
            if (stack != null) {
                val it = stack.iterator()
                while (it.hasNext()) {
                    val next = it.next()
                    next?.finish()
                }
                activityStack?.clear()
            }
        }
    }

    /**
     * 退出应用程序
     */
    fun AppExit(context: Context) {
        try {
            // Activities are finished before the process is killed. Any exception here is logged
            // and swallowed, so on failure the method just returns.
            finishAllActivity()
            val activityMgr = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            Log.e(TAG, "AppExit: Error")
        }

    }
}
