/*
 * Tests the Add points screen under Robolectric against a MockWebServer that RetrofitClient is
 * pointed at before each test. The dispatcher answers each POST with the JSON stored in answers
 * under its path, or "{}", but only after gate opens, so a test can hold every reply back and
 * inspect the screen while requests are pending. The top-level helpers are shared with RunApp:
 * signIn must run before launch, and waitFor is how a test sees responses, because Retrofit posts
 * its callbacks to the main looper, which Robolectric runs only when idled.
 */
package com.ixvovio.transfer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.ixvovio.MainActivity
import com.ixvovio.R
import com.ixvovio.retrofit.AppKeyHolderClass
import com.ixvovio.retrofit.RetrofitClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Runs the main looper, where the app's callbacks arrive from OkHttp's threads, until [done]. */
fun waitFor(done: () -> Boolean) {
    // Ten-second deadline measured in real time, since replies come from real server threads.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // check throws IllegalStateException, which fails the calling test.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        // Runs every task queued on the main looper, including Retrofit callbacks posted there.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * T may be nullable so looking up a view that may be absent, such as the Snackbar text, yields
 * null.
 */
fun <T : View?> ActivityController<MainActivity>.view(id: Int): T = get().findViewById(id)

/** Stores the user in MySession's SharedPreferences, as the sign-in does. */
fun signIn(token: String, userId: String, mobile: String) {
    // Mode 0 is MODE_PRIVATE, and commit writes before returning, so a screen launched next sees
    // the values.
    RuntimeEnvironment.getApplication().getSharedPreferences("MySession", 0).edit()
        .putString("session_userid", token).putString("session_Realuserid", userId)
        .putString("session_usermobile", mobile).commit()
}

/**
 * setup takes the activity through create, start and resume, so the screen's loads have already
 * been sent.
 */
fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

@RunWith(RobolectricTestRunner::class)
class QrPaymentFragmentTrustopeTest {

    private val server = MockWebServer()
    private val answers = HashMap<String, String>()
    // A count of zero means the dispatcher never waits unless a test swaps in a closed latch.
    private var gate = CountDownLatch(0)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Blocks only the server's thread, so the test thread keeps running while replies
                // are held.
                gate.await()
                return MockResponse().setBody(answers[request.path] ?: "{}")
            }
        }
        // The setter rebuilds the ApiService, so the screen created afterwards uses this server.
        RetrofitClient.baseUrl = server.url("/").toString()
        signIn("token-7", "user 7", "9876543210")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun openingTheScreenSendsFourPostsBehindTheOverlay() {
        gate = CountDownLatch(1)
        val screen = launch()
        assertTrue(screen.get().supportFragmentManager.findFragmentById(android.R.id.content) is QrPaymentFragmentTrustope)
        // The overlay is checked while every reply is still held back.
        assertEquals(View.VISIBLE, screen.view<View>(R.id.progressbar2).visibility)
        gate.countDown()
        // Five requests arrive, yet only four distinct paths are expected below, so one endpoint
        // is called twice on opening; every body carries the app key, env type "Prod" and the
        // stored session_userid token.
        val paths = (1..5).map { server.takeRequest(10, TimeUnit.SECONDS)!! }.map {
            val body = JsonParser.parseString(it.body.readUtf8()).asJsonObject
            assertEquals(listOf(AppKeyHolderClass().appKey, "Prod", "token-7"),
                listOf("app_key", "env_type", "unique_token").map { key -> body[key].asString })
            it.path
        }
        assertEquals(4, paths.toSet().size)
        // The overlay hides only after the held replies are answered.
        waitFor { screen.view<View>(R.id.progressbar2).visibility == View.GONE }
    }

    @Test
    fun walletShowsTheBalance() {
        answers["/withdraw_transaction_history"] = """{"wallet_amt":"1250"}"""
        val screen = launch()
        waitFor { screen.view<TextView>(R.id.userpointtxttop).text.toString() == "\u20b9 1250" }
        // Answers after the screen is gone are dropped.
        gate = CountDownLatch(1)
        // With the gate closed, this second screen is destroyed before any reply reaches it.
        launch().pause().stop().destroy()
        gate.countDown()
        // Ten is five requests from each of the two launches.
        waitFor { server.requestCount == 10 }
        // Gives the late replies time to reach OkHttp's threads and be posted, so the idle below
        // runs their callbacks against the destroyed screen; the test fails if that throws.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun historyShowsARowPerEntryAndPullingReloadsIt() {
        val history = "/addpoint_point_added_history"
        val entry = """{"amount":"%s","txn_id":"T%s","payment_method":"UPI","insert_date":"2026-12-01",
            "fund_status":"approved","deposit_type":"manual","reject_remark":"late"}"""
        answers[history] = """{"result":[${entry.format(200, 1)},${entry.format(500, 2)}]}"""
        val screen = launch()
        val list = screen.view<RecyclerView>(R.id.Add_point_recyclerview)
        waitFor { list.childCount == 2 }
        assertEquals("200\nT1\nUPI\n2026-12-01\napproved\nmanual\nlate", (list.getChildAt(0) as TextView).text)
        assertTrue((list.getChildAt(1) as TextView).text.startsWith("500\nT2\n"))

        // Swapped before the refresh, so only the reload can show the 900 entry.
        answers[history] = """{"result":[${entry.format(900, 3)}]}"""
        // A pull ends in the layout's listener once its spinner is drawn; Robolectric draws nothing.
        val swipe = screen.view<SwipeRefreshLayout>(R.id.addpoint_swiprefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // One row replacing two shows that the refresh replaces the list rather than appending to
        // it.
        waitFor { list.childCount == 1 && (list.getChildAt(0) as TextView).text.startsWith("900\nT3") }
    }

    /** Types [amount], taps Proceed and returns the text of the Snackbar that shows, or null. */
    private fun ActivityController<MainActivity>.proceed(amount: String): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the last Snackbar is gone
        view<EditText>(R.id.addpoint_apppoints).setText(amount)
        view<View>(R.id.user_proceed_Button).performClick()
        // One second of looper time lets a Snackbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The id comes from the Material library's Snackbar layout; it is null when no Snackbar is
        // showing.
        return view<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun proceedChecksTheAmountAgainstTheLimitsAndOpensThePaymentPage() {
        answers["/addpoint_last_point_request"] = """{"min_amt":"50","max_amt":"5000"}"""
        gate = CountDownLatch(1)
        val screen = launch()
        // An empty amount sets an error on the field instead of showing a Snackbar.
        assertNull(screen.proceed(""))
        assertEquals("Enter Points", screen.view<EditText>(R.id.addpoint_apppoints).error)
        // While the limits are still held back, a valid-looking amount shows no message; the check
        // at 333 confirms it opened no page either.
        assertNull(screen.proceed("60")) // before the limits arrive
        gate.countDown()
        // Each try idles about six seconds of looper time, so the wait ends once the limits reply
        // has been applied.
        waitFor { screen.proceed("49") == "Should be greater than minimum amount 50" }
        assertEquals("Should be less than maximum amount 5000", screen.proceed("5001"))
        val started = shadowOf(screen.get())
        assertNull(started.nextStartedActivity)
        // Both bounds are accepted, so the limits are inclusive.
        for (amount in listOf("50", "5000")) {
            assertNull(screen.proceed(amount))
            val page = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals(listOf("user 7", "9876543210", amount),
                listOf("userID", "mobile", "amount").map { page.data!!.getQueryParameter(it) })
            // A fresh order id of twelve letters or digits is added to each page URL.
            assertTrue(page.data!!.getQueryParameter("orderId")!!.matches(Regex("[A-Za-z0-9]{12}")))
        }
    }

    @Test
    fun limitsFallBackTo10And10000AndAreReadAgainOnResume() {
        val screen = launch()
        // The "{}" reply carries no limits, so the screen falls back to 10 and 10000.
        waitFor { screen.proceed("9") == "Should be greater than minimum amount 10" }
        assertEquals("Should be less than maximum amount 10000", screen.proceed("10001"))
        answers["/addpoint_last_point_request"] = """{"min_amt":"50","max_amt":"5000"}"""
        // Resuming requests the limits again, now answering 50 and 5000.
        screen.pause().resume()
        waitFor { screen.proceed("49") == "Should be greater than minimum amount 50" }
    }

    @Test
    fun presetButtonsPutTheirAmounts() {
        val screen = launch()
        val buttons = listOf(R.id.materialButton1, R.id.materialButton2, R.id.materialButton3,
            R.id.materialButton4, R.id.materialButton5)
        for ((button, amount) in buttons.zip(listOf("200", "300", "500", "800", "1000"))) {
            screen.view<View>(button).performClick()
            assertEquals(amount, screen.view<EditText>(R.id.addpoint_apppoints).text.toString())
        }
    }

    @Test
    fun withoutAConnectionEachLoadShowsItsToastAndTheOverlayHides() {
        // With the server gone, every request fails to connect.
        server.shutdown()
        val screen = launch()
        // One toast for each of the five failed requests.
        waitFor { ShadowToast.shownToastCount() == 5 }
        // Two different messages appear among the five toasts.
        assertTrue(ShadowToast.showedToast("Unable to connect") && ShadowToast.showedToast("Unable to Connect to Internet"))
        assertEquals(View.GONE, screen.view<View>(R.id.progressbar2).visibility)
    }
}
