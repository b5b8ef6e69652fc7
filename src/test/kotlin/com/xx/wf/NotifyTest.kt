/*
 * Exercises the app's notification paths under Robolectric: the resident service and its
 * foreground speed notification, the hourly notifications, the notification on a network-type
 * change, and how MainActivity routes a tapped notification's action string. setUp rebuilds
 * WorkManager for every test with a direct executor, so scheduled FireWork jobs sit in a real work
 * database but run only when runWork starts them. The helpers fake the active network, fire the
 * connectivity receiver by hand, and reach the service's private hourly method by reflection.
 * Posted notifications are read back from the shadow NotificationManager by title or by tag and
 * id. Their action is read from the intent saved in the content PendingIntent.
 */
package com.xx.wf

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.wifispeed.check.R
import com.xx.wf.application.ResidentService
import com.xx.wf.common.notify.NetWorkStateBroadcastReceiver
import com.xx.wf.common.notify.NotifyHelper
import com.xx.wf.common.notify.worker.FireWork
import com.xx.wf.common.notify.worker.FunWorker
import com.xx.wf.common.utils.AppInitUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.PushActionRouter
import com.xx.wf.ui.luck.LuckActivity
import com.xx.wf.ui.main.toolbox.ToolboxItem
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_speed.normal.NetworkSpeedActivity
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.wifi.activity.WifiActivity
import app.system.NetworkMonitor
import event.SettingsServiceChangedEvent
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import settings.ClearSettingsStatus
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the shadow is looked up again on every read.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // WorkManager on this thread: a job runs when its delay has passed on the main looper
        val now = Executor { it.run() }
        // The same direct Executor serves as both executor and task executor, so enqueueing and
        // state changes complete inline on the calling thread.
        val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
        // setDelegate replaces the process-wide WorkManager instance, so the app's
        // WorkManager.getInstance calls reach this one. A fresh one is built before every test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(now), true))
        // handledActions lives on the PushActionRouter object and outlives a test. Clearing it
        // lets each test route actions as if none had been handled yet.
        PushActionRouter.handledActions.clear()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
    }

    @After
    fun tearDown() {
        // Removes the scheduler handlers installed in
        // residentServiceStartsWithTheAppAndKeepsTheSpeedNotification, so later tests get RxJava's
        // normal schedulers.
        RxJavaPlugins.reset()
        // Closes the work database of the instance built in setUp before the next test builds
        // another.
        WorkManagerImpl.getInstance(app).workDatabase.close()
    }

    /** Runs the waiting FireWork jobs as if their one second delay had passed. */
    private fun runWork() {
        val work = WorkManagerImpl.getInstance(app)
        // Only ENQUEUED jobs tagged with FireWork's class name are started. startWork runs them at
        // once on the direct executor, skipping their delay, and finished or cancelled jobs are
        // left alone.
        work.getWorkInfosByTag(FireWork::class.java.name).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }.forEach { work.startWork(it.id.toString()) }
        // Drains whatever the jobs posted to the main looper before the caller checks
        // notifications.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Matches on the title extra so one notification can be picked out of several. The list is
     * empty when no notification has that title.
     */
    private fun posted(title: String) = notifications.allNotifications.filter {
        it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title
    }

    /**
     * The action extra is the string MainActivity routes on a tap; the result is null when the
     * saved intent carries none.
     */
    private fun tapAction(n: Notification) = shadowOf(n.contentIntent).savedIntent.getStringExtra("action")

    /**
     * null leaves no active network. A type such as TYPE_WIFI installs a connected NetworkInfo of
     * that type.
     */
    private fun network(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })

    /**
     * Calls onReceive directly with a CONNECTIVITY_ACTION intent, so the reaction is synchronous
     * and does not depend on the receiver being registered.
     */
    private fun networkChanged() = NetWorkStateBroadcastReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))

    private fun sendHourly(service: ResidentService, time: String) {
        // sendHourlyNotification is private and takes the time of day as a string, so reflection
        // lets each test choose the clock time. runWork then runs the jobs it scheduled.
        ResidentService::class.java.getDeclaredMethod("sendHourlyNotification", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(service, app, time)
        runWork()
    }

    @Test
    fun residentServiceStartsWithTheAppAndKeepsTheSpeedNotification() {
        val ticks = TestScheduler()
        // Interval ticks on the computation scheduler advance only when the test calls
        // advanceTimeBy. io work runs inline on the trampoline.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AppInitUtils.init(app, "init") // what the consent step runs
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedService pops the oldest recorded startService intent; it must name
        // ResidentService.
        val start = shadowOf(app).nextStartedService
        assertEquals(ResidentService::class.java.name, start.component!!.className)

        // Builds the service from that same intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1.
        val running = Robolectric.buildService(ResidentService::class.java, start).create().startCommand(0, 1)
        val service = running.get()
        // Right after starting, the foreground notification has id 1; the speed notification later
        // replaces it with id 18.
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetWorkStateBroadcastReceiver })
        shadowOf(app.getSystemService(PowerManager::class.java)).turnScreenOn(true)
        // the speed notification is refreshed on even seconds of the clock
        for (i in 0..2) {
            // Up to three one-second ticks. After each tick the looper is drained, and the loop
            // stops once id 18 is in the foreground. Otherwise it sleeps one real second so the
            // wall clock reaches a different second before the next tick.
            ticks.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(service).lastForegroundNotificationId == 18) break
            Thread.sleep(1000)
        }
        assertEquals(18, shadowOf(service).lastForegroundNotificationId)
        // contentView is a RemoteViews; apply inflates it into real views so the speed text can be
        // read.
        val view = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        // Only the KB/s suffix is asserted, not a number.
        assertTrue(view.findViewById<TextView>(R.id.fun_down)!!.text.endsWith("KB/s"))

        // the settings' service switch stops it
        ClearSettingsStatus.getInstance().setServiceEnabled(false)
        // The event carries no state, so the switch must be stored before it is posted.
        EventBus.getDefault().post(SettingsServiceChangedEvent())
        // Robolectric only records the stopService call, so the service is destroyed by hand on
        // the next line.
        assertEquals(ResidentService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        running.destroy()
        // After onDestroy, no NetWorkStateBroadcastReceiver may stay registered.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is NetWorkStateBroadcastReceiver })
        // switched on again, it listens again
        Robolectric.buildService(ResidentService::class.java).create().startCommand(0, 2)
        // A new service instance registers the receiver again, so registration is not a one-time
        // step.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetWorkStateBroadcastReceiver })
    }

    @Test
    fun hourlyNotificationPostsTheNextTemplate() {
        // Only onCreate runs; sendHourly needs no start command.
        val service = Robolectric.buildService(ResidentService::class.java).create().get()
        // With no stored KEY_NOTIFY_NUMBER, 14:00:00 posts the template titled Coins are waiting.
        // single() fails if it was posted twice or not at all.
        sendHourly(service, "14:00:00")
        val n = posted("Coins are waiting").single()
        assertEquals("key_action_wangzhuan#11", tapAction(n))
        // The tap opens MainActivity, which does the routing on the action string.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun hourlyTemplatesRotateOnlyOnTheHour() {
        val service = Robolectric.buildService(ResidentService::class.java).create().get()
        // The template counter starts at 9.
        PreferenceUtils.putInt("KEY_NOTIFY_NUMBER", 9)
        sendHourly(service, "14:00:01")
        sendHourly(service, "00:00:30")
        // Sends at one second past the hour and at thirty seconds past midnight leave the counter
        // at 9.
        assertEquals(9, PreferenceUtils.getInt("KEY_NOTIFY_NUMBER", 0))
        // On the full hour the counter moves on, and the Blind box template is posted with action
        // manghe#15.
        sendHourly(service, "15:00:00")
        assertEquals("key_action_manghe#15", tapAction(posted("Blind box").single()))
        sendHourly(service, "16:00:00")
        assertEquals(1, posted("Coins are waiting").size)
        // After two on-the-hour sends starting from 9, the counter reads 1 and Coins are waiting
        // has been posted exactly once, so the rotation has wrapped round.
        assertEquals(1, PreferenceUtils.getInt("KEY_NOTIFY_NUMBER", 0))
    }

    @Test
    fun wifiConnectionPostsTheSpeedTestNotification() {
        // Starting from networkType 0, a Wi-Fi connection counts as new and posts the notification
        // with tag "35" and id 35.
        NetworkMonitor.networkType = 0
        network(ConnectivityManager.TYPE_WIFI)
        networkChanged()
        runWork()
        // getNotification looks the notification up by tag and id.
        assertEquals("key_action_speed#8", tapAction(notifications.getNotification("35", 35)))
    }

    @Test
    fun onlyANewNetworkTypeNotifies() {
        // With networkType 1 stored, connecting Wi-Fi and then dropping the network post nothing.
        NetworkMonitor.networkType = 1
        network(ConnectivityManager.TYPE_WIFI)
        networkChanged()
        network(null)
        networkChanged()
        runWork()
        assertTrue(notifications.allNotifications.isEmpty())
        network(ConnectivityManager.TYPE_MOBILE)
        networkChanged()
        // Mobile data is reported twice but gives exactly one notification, and networkType
        // becomes 2, so repeating the same type stays silent.
        networkChanged()
        runWork()
        assertEquals("key_action_nearby_wifi#6", tapAction(notifications.allNotifications.single()))
        assertEquals(2, NetworkMonitor.networkType)
    }

    @Test
    fun tapOpensMainActivityThenTheActionsScreen() {
        // Consent is stored, so MainActivity goes to the splash and then the routing instead of
        // the consent screen.
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        NetworkMonitor.networkType = 0
        network(ConnectivityManager.TYPE_WIFI)
        networkChanged()
        runWork()
        val tap = shadowOf(notifications.getNotification("35", 35).contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // past the splash
        // generateSequence pops recorded starts until null. single() demands exactly one
        // NetworkSpeedActivity start among them, so the action is routed only once.
        val screen = generateSequence { shadowOf(main.get()).nextStartedActivity }
            .single { it.component?.className == NetworkSpeedActivity::class.java.name }
        // IntentArgs' isPush marks the screen as opened from a notification.
        assertTrue(screen.getParcelableExtra<IntentArgs>("args")!!.isPush)

        // newIntent delivers a second tap to the running activity; an action not handled yet
        // starts WifiActivity.
        main.newIntent(Intent(app, MainActivity::class.java).putExtra("action", "key_action_nearby_wifi#6"))
        assertEquals(WifiActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)

        main.newIntent(Intent(app, MainActivity::class.java).putExtra("action", "key_action_wangzhuan#11"))
        // The wangzhuan#11 action starts no activity here. It selects the earn tab, found as the
        // single selected child of the tab bar.
        val bar = main.get().findViewById<LinearLayout>(R.id.tab_bar)!!
        val selected = (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.single { it.isSelected }
        assertEquals(app.getString(R.string.tab_earn), selected.text.toString())
    }

    @Test
    fun routingTableOpensEachActionsScreenOnce() {
        // No consent is stored; routing is driven directly through handlePushAction after the
        // activity's intent is replaced.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Returns the next started activity, or null when the action started none.
        fun route(action: String): Intent? {
            main.intent = Intent().putExtra("action", action)
            PushActionRouter.handlePushAction(main)
            return shadowOf(main).nextStartedActivity
        }
        fun screen(action: String) = route(action)!!.component!!.className
        val website = WebsiteSpeedTestActivity::class.java.name
        // The game, video and social actions all open the website speed test, and the args'
        // analyticsId must equal the pair's tj.
        for ((action, tj) in listOf("key_action_game#1" to "game", "key_action_video#2" to "video", "key_action_social#3" to "social")) {
            val intent = route(action)!!
            assertEquals(website, intent.component!!.className)
            assertEquals(tj, intent.getParcelableExtra<ToolboxItem>("args")!!.analyticsId)
        }
        assertEquals(NetworkSpeedActivity::class.java.name, screen("key_action_speed#4"))
        assertEquals(NetworkOptimizationActivity::class.java.name, screen("key_action_boost#5"))
        assertEquals(WifiActivity::class.java.name, screen("key_action_nearby_wifi#6"))
        // speed#8 opens the same screen as speed#4.
        assertEquals(NetworkSpeedActivity::class.java.name, screen("key_action_speed#8"))
        // The three luck actions open LuckActivity with luckType 0, 1 and 2.
        for ((action, type) in listOf("key_action_laohuji#13" to 0, "key_action_zhuanpan#14" to 1, "key_action_manghe#15" to 2)) {
            val intent = route(action)!!
            assertEquals(LuckActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("luckType", -1))
        }
        // speed#4 was routed once above, so it starts nothing now. The other three start no
        // activity at all. The action is passed as the failure message.
        for (action in listOf("key_action_speed#9", "key_action_wangzhuan#11", "key_action_shouru#12", "key_action_speed#4")) {
            assertNull(action, route(action))
        }
        // highlight set to 2 shows whether video#2 was processed. An already handled action leaves
        // it at 2, while after handledActions is cleared the same action sets it to -1.
        FunWorker.highlight = 2
        route("key_action_video#2")
        assertEquals(2, FunWorker.highlight) // already handled: nothing
        PushActionRouter.handledActions.clear()
        route("key_action_video#2")
        assertEquals(-1, FunWorker.highlight)
    }

    @Test
    fun aRepostedNotificationOpensItsNewAction() {
        // The same notification id 35 is posted twice with different actions. The tap must carry
        // the later action, so the assertion fails if the earlier PendingIntent's extras were
        // kept.
        for (action in listOf("key_action_speed#8", "key_action_speed#4")) {
            NotifyHelper.BuildDoubleButtonNotification(app, MainActivity::class.java.name, action)
                .setTitle("a #b# c").setNotifyId(35).schedule()
            runWork()
        }
        assertEquals("key_action_speed#4", tapAction(notifications.getNotification("35", 35)))
    }

    @Test
    fun cancelBroadcastRemovesTheNotification() {
        NotifyHelper.BuildDoubleButtonNotification(app, MainActivity::class.java.name, "key_action_speed#8")
            .setTitle("a #b# c").setNotifyId(35).schedule()
        runWork()
        assertEquals(1, notifications.allNotifications.size)
        // The broadcast action is the package name plus .notify.cancel, limited to this package,
        // with the id to cancel in the nid extra. Idling the looper delivers it to the registered
        // receiver.
        app.sendBroadcast(Intent("${app.packageName}.notify.cancel").setPackage(app.packageName).putExtra("nid", 35))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
