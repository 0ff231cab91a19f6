/*
 * Drives the app once under Robolectric against whatever backend RetrofitClient points to, then
 * prints what the screen shows. It signs in as the first entry of stubs/users.json, whose keys are
 * tokens mapped to objects with user_id and mobile, before launching so the session is stored
 * first.
 */
package com.ixvovio

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.ixvovio.transfer.launch
import com.ixvovio.transfer.signIn
import com.ixvovio.transfer.view
import com.ixvovio.transfer.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.FileReader

/** run.sh's launcher, not a test: signs in as stubs/users.json's first user, opens the app, prints the screen. */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    /**
     * The tall screen lets the RecyclerView lay out more rows, and only laid-out rows become
     * children.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun run() {
        val (token, user) = JsonParser.parseReader(FileReader("stubs/users.json")).asJsonObject.entrySet().first()
        signIn(token, user.asJsonObject["user_id"].asString, user.asJsonObject["mobile"].asString)
        val screen = launch()
        val wallet = screen.view<TextView>(R.id.userpointtxttop)
        val history = screen.view<RecyclerView>(R.id.Add_point_recyclerview)
        // Done once the wallet has text and every adapter item has a child view; with too few rows
        // on screen childCount stays below itemCount and the wait times out.
        waitFor { wallet.text.isNotEmpty() && history.adapter != null && history.childCount == history.adapter!!.itemCount }
        println(wallet.text)
        for (i in 0 until history.childCount) println("--\n" + (history.getChildAt(i) as TextView).text)
    }
}
