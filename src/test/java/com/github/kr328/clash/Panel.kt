/*
 * Gives every test one in-process HTTP server on a free local port, plus helpers for driving the
 * screens. The server records each request, holds it while a latch is set for its path, then
 * answers from routes or with a 404 message. reset must run before each test. It cancels the
 * previous test's screens and collects new ones, clears all recorded state, and points the remote
 * config at this server before loading the API domains. The helpers open the main screen logged
 * in, read and click dialogs, choose menu items, read list rows and pump the looper.
 */
package com.github.kr328.clash

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.config.RemoteConfigManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The tests' own panel: a local HTTP server that answers each path as a test sets it. */
object Panel {
    /**
     * Path to status code and body; a missing path answers 404.
     */
    val routes = ConcurrentHashMap<String, Pair<Int, String>>()
    /**
     * Each entry is method, path, Authorization header and body, e.g. POST /api/v1/x Bearer auth
     * {}.
     */
    val requests = CopyOnWriteArrayList<String>()
    /** The client port of each request: one port a connection. */
    val clients = CopyOnWriteArrayList<Int>()
    /** Paths whose answer waits until the test opens the latch. */
    val holds = ConcurrentHashMap<String, CountDownLatch>()
    /**
     * Port 0 lets the system choose a free port; url reads the one actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization")
            clients.add(exchange.remoteAddress.port)
            requests.add("${exchange.requestMethod} ${exchange.requestURI.path} $auth ${exchange.requestBody.readBytes().decodeToString()}")
            // Waiting blocks only this handler's thread. The cached pool below keeps other
            // requests answering meanwhile.
            holds[exchange.requestURI.path]?.await()
            val (code, body) = routes[exchange.requestURI.path] ?: (404 to """{"message":"not found"}""")
            val bytes = body.toByteArray()
            // The body length is sent up front, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    /** The screens that the last test opened. Robolectric leaves them alive; their work stops here. */
    private val screens = CopyOnWriteArrayList<LifecycleOwner>()

    /** Stops the last test's screens, forgets its answers and points the app's API lines at this server. */
    fun reset() {
        // Cancelling each scope stops coroutines left running by the previous test's screens.
        screens.forEach { it.lifecycleScope.cancel() }
        screens.clear()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Every activity created from now on is collected for the next reset to cancel.
            override fun onActivityCreated(activity: Activity, state: Bundle?) { screens += activity as LifecycleOwner }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        routes.clear()
        requests.clear()
        clients.clear()
        holds.clear()
        // The remote config lists this server as the only API address.
        routes["/config.json"] = 200 to """{"urls":["$url"]}"""
        System.setProperty("remote.config.primary", "$url/config.json")
        // The backup path has no route, so it answers 404.
        System.setProperty("remote.config.backup", "$url/backup.json")
        // Blocks until the domains are loaded, so screens opened afterwards call this server.
        runBlocking { RemoteConfigManager.getApiDomains() }
    }

    fun data(path: String, data: String) {
        // Wraps the data in the success envelope, e.g. data("/x", "[]") stores 200 with
        // {"code":0,"data":[]}.
        routes[path] = 200 to """{"code":0,"data":$data}"""
    }

    fun error(path: String, code: Int, message: String) {
        // Example: error(path, 500, "down") answers 500 with {"message":"down"}.
        routes[path] = code to """{"message":"$message"}"""
    }
}

/** Opens the main screen as a logged-in user. */
fun startMain(): MainActivity = mainController().get()

fun mainController(): ActivityController<MainActivity> {
    // Saving the login first keeps MainActivity from redirecting to the login screen.
    AuthStorage(RuntimeEnvironment.getApplication()).saveLoginInfo("token", "Bearer auth", false)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** Title and message of the dialog shown last, "" when none is. */
fun dialogText(): String {
    // Only a dialog still showing counts.
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return ""
    return "${dialog.findViewById<TextView>(R.id.dialog_title)?.text}|${dialog.findViewById<TextView>(R.id.dialog_message)?.text}"
}

fun clickDialog(button: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
}

/** Opens the menu of the main screen's menu button and chooses [title]. */
fun MainActivity.menu(title: String) {
    findViewById<View>(R.id.menu_button).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    // first throws NoSuchElementException when no item has this title.
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
    // Calls the listener directly with the chosen item, as a tap on it would.
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
}

/** The rows of a list screen. */
fun Activity.items(): List<String> {
    val list = findViewById<ListView>(R.id.list)
    // A list without an adapter gives no rows.
    return (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }
}

/** Runs the main looper until [condition] holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // Each round sleeps 10 ms of real time so server threads can work, then advances the main
    // looper by 100 ms. The check fails with IllegalStateException once ten real seconds have
    // passed.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
