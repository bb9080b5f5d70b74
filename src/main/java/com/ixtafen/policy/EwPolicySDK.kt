/*
 * Exposes the library's policy, age and play-time checks as static calls and wires them up at app
 * start. Age, gender and play time come from UserInfoCache, SpUtil preferences and
 * PolicyStateHolder. isGameTime and scheduleGameTimeReminder apply the same test: the GMT+8 hour
 * of server time on a Friday or holiday. Builder.initialize sets the shared state store and the
 * initialized flag; before that, getAuthMode and isPolicyAgreed load persisted state themselves. A
 * main-thread timer notifies GameTimeListener entries at hour marks, and a lifecycle callback
 * tracks the resumed activity so a dialog can still be shown when a change arrives while no
 * activity is tracked.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ads.AgeUtil
import app.ads.AuthDialog
import app.ads.BooleanStateValue
import app.ads.ContextStateValue
import app.ads.FragmentDialog
import app.ads.GameTimeListener
import app.ads.HolidayUtil
import app.ads.ListenerList
import app.ads.PolicyContentBuilder
import app.ads.PolicyDialog
import app.ads.PolicyDialogListener
import app.ads.PolicyStateHolder
import app.ads.PreferenceStore
import app.ads.ServerTime
import app.ads.SpUtil
import app.ads.StateValue
import app.ads.UserInfoCache
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.pool.StatePool
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object EwPolicySDK {
    /**
     * The cached birthday wins over the stored user_birthday; with neither, 0L is passed to
     * AgeUtil.
     */
    @JvmStatic
    fun getAge(context: Context): Int = AgeUtil.getAge(UserInfoCache.getBirthday() ?: SpUtil.getLong(context, "user_birthday", 0L))

    /**
     * Uses the same birthday lookup as getAge, so both always judge the same value.
     */
    @JvmStatic
    fun hasBirthday(context: Context): Boolean = AgeUtil.hasBirthday(UserInfoCache.getBirthday() ?: SpUtil.getLong(context, "user_birthday", 0L))

    /**
     * true:女
     * false:男
     * null:未设置性别
     */
    @JvmStatic
    fun getGender(context: Context): Boolean? = if (PolicyStateHolder.getState().hasFlag(4L))
        /**
         * Flag 4 in the shared policy state decides whether user_sex is read at all; without it
         * the result is null.
         */
        SpUtil.getBoolean(context, "user_sex", false) else null

    @JvmStatic
    fun getServerTime() = ServerTime.currentTimeMillis()

    /**
     * 判断当前是否为游戏时间
     */
    @JvmStatic
    fun isGameTime(context: Context): Boolean {
        val age: Long = UserInfoCache.getBirthday() ?: SpUtil.getLong(context, "user_birthday", 0L)
        val hasBirthday = AgeUtil.hasBirthday(age)

        if (!hasBirthday) {
            //没有填生日，不受限制
            return true
        }

        // Hour and weekday are taken in GMT+8 from server time, not the device zone; for example,
        // 12:30 UTC counts as hour 20.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getServerTime())

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Fridays count without a holiday lookup; every other day needs HolidayUtil.isHoliday to
        // return true.
        val isHoliday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ||
                HolidayUtil.isHoliday(calendar)

        if (!isHoliday) {
            //非限时日不可游戏
            return false
        }
        //周五或节假日只有20点返回true
        return hour == 20
    }

    /**
     * 获取授权模式
     */
    @JvmStatic
    fun getAuthMode(context: Context): AuthMode {
        // Before initialize runs, the stored auth_state is loaded on each call, and an unknown
        // stored number leaves the holder's mode unchanged. After initialize, the holder is read
        // directly, and it holds the stored value only if enableLocalAuth was used.
        if (!initialized) {
            val modeValue = SpUtil.getInt(context, "auth_state", AuthMode.UnAuth._value)
            val mode = AuthMode.values().firstOrNull { it._value == modeValue }
            if (mode != null) {
                PolicyStateHolder.setAuthMode(mode)
            }
        }
        return PolicyStateHolder.getAuthMode()
    }

    /**
     * 是否已经同意隐私政策
     */
    @JvmStatic
    fun isPolicyAgreed(context: Context): Boolean {
        // Until initialize runs, each call attaches a new PreferenceStore on policy_state so that
        // flag 1 reflects persisted state.
        if (!initialized) {
            val manager = PreferenceStore(context, "policy_state")
            PolicyStateHolder.getState().setStore(manager)
        }
        return PolicyStateHolder.getState().hasFlag(1L)
    }

    @JvmStatic
    fun showPolicyIfNeeded(context: Context, listener: PolicyDialogListener): Boolean {
        // Returns false without building anything when a policy dialog is already showing or
        // isGameTime is true; otherwise shows a new dialog and returns true.
        if (PolicyDialog.isShowing() || isGameTime(context)) {
            return false
        }
        buildDialog(context, listener).show()
        return true
    }

    @JvmStatic
    fun showPolicyIfNeeded(activity: FragmentActivity, listener: PolicyDialogListener): Boolean {
        // Runs the same checks as the Context overload, but the dialog is built through
        // buildFragmentDialog.
        if (PolicyDialog.isShowing() || isGameTime(activity)) {
            return false
        }
        buildFragmentDialog(activity, listener).show()
        return true
    }

    /**
     * Receivers of onGameTimeChanged, shared by notifyRejected, notifyAccepted and the listener
     * that startPolicyDialog adds.
     */
    private val listeners = ListenerList<GameTimeListener>()

    /**
     * Blocks stacked timers: it is set when a delay is posted and cleared by notifyRejected or
     * notifyAccepted, which the posted callbacks call.
     */
    private var reminderScheduled = false

    /**
     * 需要全局监听游戏时间变化，可以添加此监听
     */
    @JvmStatic
    fun addListener(listener: GameTimeListener) {
        listeners.add(listener)
    }

    fun scheduleGameTimeReminder(context: Context) {
        if (reminderScheduled) return
        if (!hasBirthday(context)) {
            //没有生日，不受时间段限制
            return
        }

        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        calendar.time = Date(getServerTime())

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val isHoliday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ||
                HolidayUtil.isHoliday(calendar)
        // Outside a Friday or holiday, or from 21:00 on, nothing is posted and reminderScheduled
        // stays false.
        if (!isHoliday || hour >= 21) {
            //非限时日或已过21点，无需提醒
            return
        }

        reminderScheduled = true
        when {
            // Inside the 20:00 hour, the timer waits for the next full hour of server time; at
            // 20:45 the delay is 3600000 - 2700000 = 900000 ms, after which listeners hear false.
            hour == 20 -> {
                Handler(Looper.getMainLooper()).postDelayed(
                    { notifyRejected() },
                    3600000L - getServerTime() % 3600000L
                )
            }
            else -> {
                // Fires at 20:00 when the window opens, then plans the 21:00 close. Example: at
                // 18:30 the delay is 2 * 3600000 - 1800000 = 5400000 ms, 90 minutes.
                Handler(Looper.getMainLooper()).postDelayed(
                    { notifyAccepted(); scheduleGameTimeReminder(context) },
                    (20 - hour) * 3600000L - getServerTime() % 3600000L
                )
            }
        }
    }

    @JvmStatic
    fun notifyRejected() {
        // The flag is reset after listeners run, so a reminder requested from inside a listener
        // returns early.
        listeners.notifyListeners { onGameTimeChanged(false) }
        reminderScheduled = false
    }

    @JvmStatic
    fun notifyAccepted() {
        // Because the flag is cleared here, the scheduleGameTimeReminder call that follows in the
        // 20:00 callback can post the 21:00 timer.
        listeners.notifyListeners { onGameTimeChanged(true) }
        reminderScheduled = false
    }

    @JvmStatic
    fun createContentBuilder(context: Context): PolicyContentBuilder = PolicyContentBuilder(context)

    /**
     * Both dialog factories return a PolicyDialog.Builder with the listener already set; nothing
     * appears until the caller calls show.
     */
    @JvmStatic
    fun buildDialog(context: Context, listener: PolicyDialogListener): PolicyDialog.Builder {
        return PolicyDialog.Builder(context).setListener(listener)
    }

    @JvmStatic
    fun buildFragmentDialog(activity: FragmentActivity, listener: PolicyDialogListener): PolicyDialog.Builder {
        return PolicyDialog.Builder(activity).setListener(listener)
    }

    @JvmStatic
    fun createAuthBuilder(context: Context): AuthDialog.Builder {
        return AuthDialog.Builder(context)
    }

    @JvmStatic
    fun newDialogBuilder(activity: FragmentActivity): FragmentDialog.Builder {
        return FragmentDialog.Builder(activity)
    }

    @JvmStatic
    fun newRealNameBuilder(context: Context): RealNameAuthDialog.Builder {
        return RealNameAuthDialog.Builder(context)
    }

    /**
     * Collects settings for one startup, which initialize then applies. listener, currentActivity
     * and pendingShow are shared with the callbacks that startPolicyDialog registers, and those
     * callbacks outlive the call.
     */
    class Builder(private val application: Application) {
        private var showOnStart: Boolean = false
        /**
         * Held weakly so the activity can still be collected; set on resume and cleared when that
         * same activity pauses.
         */
        private var currentActivity: WeakReference<Activity>? = null
        private var useLocalAuth: Boolean = false
        /**
         * Set when a game-time change arrives while no activity is tracked; the next resumed
         * activity outside the prefix list consumes it.
         */
        private var pendingShow: Boolean = false
        private var listener: PolicyDialogListener? = null

        fun enableLocalAuth(): Builder {
            // Local auth forces publish area 1, so a later setPublishArea call overrides it.
            setPublishArea(1)
            useLocalAuth = true
            return this
        }

        fun setPublishArea(area: Int): Builder {
            // Writes the object-wide publishArea at once, not at initialize.
            publishArea = area
            return this
        }

        /**
         * Providing a listener also turns on showing the policy dialog through startPolicyDialog
         * during initialize.
         */
        fun setListener(listener: PolicyDialogListener): Builder {
            this.listener = listener
            showOnStart = true
            return this
        }

        private fun startPolicyCheck() {
            // The resolver is registered before the network check, so state keys resolve even when
            // offline.
            StatePool.registerResolver(StateKeyResolver)

            if (!PolicyHttpUtil.isNetworkAvailable(application)) {
                return
            }
            PolicyHttpUtil.request("https://www.apple.com",
                3, application)
            // Holiday data is refreshed only in local-auth mode, after the request call returns.
            if (useLocalAuth) {
                HolidayUtil.update(application)
            }
        }

        fun startPolicyDialog() {
            // Each call adds another listener and another lifecycle callback; initialize calls it
            // only when showOnStart is set.
            scheduleGameTimeReminder(application)
            addListener(object : GameTimeListener {
                override fun onGameTimeChanged(agree: Boolean) {
                    // A false change and a true change lead to the same show attempt; with no
                    // listener set, nothing happens.
                    val dialogListener = listener ?: return
                    val activity = currentActivity?.get()
                    if (activity != null) {
                        showPolicyIfNeeded(activity, dialogListener)
                    } else {
                        pendingShow = true
                    }
                }
            })
            application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                // Activities whose class name starts with any of these prefixes are never tracked
                // and never consume pendingShow.
                private val packagePrefixes = arrayOf(
                    "com.bytedance",
                    "com.mbridge",
                    "com.anythink",
                    "cn.com.chinatelecom",
                    "cn.m4399",
                    "com.kwad",
                    "com.qq",
                    "com.ss.android",
                    "com.tencent",
                    "com.huawei",
                    "com.baidu",
                    "com.google",
                    "com.android",
                    "com.applovin",
                    "com.chartboost",
                    "com.inmobi",
                    "com.facebook",
                    "com.vungle",
                    "com.smaato",
                    "com.adcolony",
                    "com.ironsource",
                    "com.fyber",
                    "com.unity3d",
                    "com.alxad",
                    "com.amazon",
                    "net.pubnative.lite"
                )

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                }

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {
                    // 跳过第三方SDK的Activity
                    if (packagePrefixes.any { activity.javaClass.name.startsWith(it) }) return
                    if (currentActivity?.get() != activity) {
                        currentActivity = WeakReference(activity)
                    }
                    if (pendingShow) {
                        val dialogListener = listener ?: return
                        // Both branches call showPolicyIfNeeded: in the first, the smart cast
                        // selects the FragmentActivity overload; in the second, the Context
                        // overload.
                        if (activity is FragmentActivity) {
                            showPolicyIfNeeded(activity, dialogListener)
                        } else {
                            showPolicyIfNeeded(activity, dialogListener)
                        }
                        // Cleared whether or not a dialog was shown, for example also when
                        // isGameTime returned true.
                        pendingShow = false
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    // Clears only when the pausing activity is the tracked one, so a newer resumed
                    // activity is not dropped.
                    if (currentActivity?.get() == activity) {
                        currentActivity = null
                    }
                }

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            })
        }

        fun initialize() {
            // Referencing UserInfoCache forces its object initializer to run here.
            UserInfoCache
            val manager = PreferenceStore(application, "policy_state")
            PolicyStateHolder.getState().setStore(manager)
            // From this point on, getAuthMode and isPolicyAgreed stop loading state on their own.
            initialized = true

            if (useLocalAuth) {
                val modeValue = SpUtil.getInt(application, "auth_state", AuthMode.UnAuth._value)
                val mode = AuthMode.values().firstOrNull { it._value == modeValue }
                if (mode != null) {
                    PolicyStateHolder.setAuthMode(mode)
                }
            }

            // ServerTime is initialized before startPolicyDialog, whose reminder reads
            // getServerTime.
            ServerTime.init(application)
            // Network work runs on a plain background thread, and initialize does not wait for it.
            Thread {
                startPolicyCheck()
            }.start()

            if (showOnStart) {
                startPolicyDialog()
            }
        }
    }

    @JvmStatic
    fun getVersion(): String = "1.7.37"

    /**
     * Defaults to 2; setPublishArea and enableLocalAuth overwrite it.
     */
    var publishArea = 2

    /**
     * Set only by Builder.initialize and never reset.
     */
    private var initialized: Boolean = false

    /**
     * _value is the number persisted under auth_state; UnAuth's -1 is also the default when
     * nothing is stored.
     */
    enum class AuthMode(val _value: Int) {
        RealAuth(4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),
        UnAuth(-1);
    }

    /**
     * The declaration order differs from the No_ order, so look values up by No_ rather than by
     * ordinal.
     */
    enum class DisagreeState(val No_: Int) {
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4);
    }

    enum class DisagreeAction(val No_: Int) {
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4);
    }

    /**
     * EwPolicyWebView matches No_ against its policyAccount attribute; the values run from 1 to
     * 12, so that attribute's default of 0 matches no entry.
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        MAINLAND_CHINA("样例工作室", 1),
        GP_FOCUS_APPS("Alpha Studio", 2),
        GP_IXTAFEN("Beta Works", 3),
        GP_CREATIVE_APPS("Gamma Labs", 4),
        GP_PUZZLE_GAME_FOR_FREE("Delta Games", 5),
        GP_HAPPY_COLORING("Epsilon Studio", 6),
        GP_COLOR_FIT("Zeta Works", 7),
        GP_DRAW_APP("Eta Labs", 8),
        GP_Hydodo("Theta Studio", 9),
        GP_COLOR_JOY("Iota Games", 10),
        GP_HUNDONG_SOULBOX("Kappa Labs", 11),
        GP_HAPPY_DRAW("Theta Studio", 12);
    }

    // 按键名提供可查询的状态值
    object StateKeyResolver : (String) -> StateValue<String, *>? {
        /**
         * Unknown keys yield null, and a null context inside a value also yields null rather than
         * a call. For gender, false becomes boy, true becomes girl and unset becomes null.
         */
        override fun invoke(key: String): StateValue<String, *>? = when(key) {
            "isGameTime" -> BooleanStateValue<_, _> { isGameTime(it ?: return@BooleanStateValue null) }
            "ageValue" -> ContextStateValue<_, _> { getAge(it ?: return@ContextStateValue null)  }
            "gender" -> ContextStateValue<_, _> { when (getGender(it ?: return@ContextStateValue null)) {
                false -> "boy"
                true -> "girl"
                else -> null
            } }
            else -> null
        }
    }
}
