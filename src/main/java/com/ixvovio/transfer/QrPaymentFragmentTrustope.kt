/*
 * Lets the user pick or type a point amount, checks it against limits sent by the server, and then
 * opens a web payment page for that amount. On view creation it wires up the amount field, five
 * preset buttons and the proceed button. It then starts four independent Retrofit requests: bank
 * details, minimum and maximum limits, deposit history and wallet balance. Each request posts the
 * same app key, environment and session token, and its callback writes into shared fields or the
 * history list. The proceed button does nothing until the limits response has arrived, and the
 * limits are fetched again on every resume.
 */
package com.ixvovio.transfer

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.ixvovio.AppDelegate
import com.ixvovio.R
import com.ixvovio.all_adapter.AddpointHistoryAdapter
import com.ixvovio.model.AddpointHistoryDataholder
import com.ixvovio.retrofit.AppKeyHolderClass
import com.ixvovio.retrofit.RetrofitClient
import com.ixvovio.session.MySession

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QrPaymentFragmentTrustope : Fragment() {

    private lateinit var radioGroup: RadioGroup
    private lateinit var proceedButton: Button
    private var accountHolderName: String? = null
    private var upiPaymentId: String? = null
    private lateinit var pointsED: EditText
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Backing list for the history adapter. It is cleared when a history fetch starts and again
     * when its response arrives, then handed to a new adapter.
     */
    private val adapterList = ArrayList<AddpointHistoryDataholder>()
    private lateinit var session: MySession
    /**
     * Set only by a successful limits response, as decimal strings. The proceed handler checks
     * only that minAmt is initialised, because both values are assigned in the same callback.
     */
    private lateinit var minAmt: String
    private lateinit var maxAmt: String
    private lateinit var transactionAmount: String
    private val OTHER_REQUEST_CODE = 58595
    /**
     * Written by the limits response from user_id. It is overwritten on proceed with the session's
     * real user id, so the payment page always gets the session value.
     */
    var userid = ""
    /**
     * Loading overlay shared by the bank details and history requests. Each request hides it when
     * it finishes, so the first one to complete hides it.
     */
    private lateinit var progressBar: RelativeLayout


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upi_payment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progressbar2)

        session = MySession(requireContext())
        radioGroup = view.findViewById(R.id.addpoint_Radiogroup)
        proceedButton = view.findViewById(R.id.user_proceed_Button)
        pointsED = view.findViewById(R.id.addpoint_apppoints)
        swipeRefreshLayout = view.findViewById(R.id.addpoint_swiprefresh)
        recyclerView = view.findViewById(R.id.Add_point_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Pull-to-refresh reloads only the history. The swipe spinner is cleared at once, and
        // progressBar shows the request's progress instead.
        swipeRefreshLayout.setOnRefreshListener {
            fetchPointHistory()
            swipeRefreshLayout.isRefreshing = false
        }

        proceedButton.setOnClickListener {
            // Checks run in this order: empty field, limits loaded, then range. With min "10" and
            // max "10000", entering 5 shows the minimum snackbar, 10 passes, and 10001 shows the
            // maximum snackbar, so both bounds themselves are accepted.
            if (pointsED.length() == 0) {
                pointsED.error = "Enter Points"
                return@setOnClickListener
            }

            // If the limits response has not arrived yet, the tap is ignored without any message.
            if (!::minAmt.isInitialized) return@setOnClickListener

            val points = pointsED.text.toString().toLong()

            if (points < minAmt.toLong()) {
                showSnack("Should be greater than minimum amount $minAmt", Color.RED)
                return@setOnClickListener
            }

            if (points > maxAmt.toLong()) {
                showSnack("Should be less than maximum amount $maxAmt", Color.RED)
                return@setOnClickListener
            }

            userid = session.session_Realuserid
            val mobile = session.session_usermobile
            // The amount is kept exactly as typed and passed on as a string, not as the parsed
            // number.
            transactionAmount = pointsED.text.toString()

            openPaymentPage(userid, mobile, transactionAmount)
        }

        // Preset buttons fill the field and move the cursor to the end. They do not start the
        // payment, so the amount still goes through the same checks on proceed.
        requireView().findViewById<MaterialButton>(R.id.materialButton1).setOnClickListener {
            pointsED.setText("200")
            pointsED.setSelection(pointsED.text.length)
        }

        requireView().findViewById<MaterialButton>(R.id.materialButton2).setOnClickListener {
            pointsED.setText("300")
            pointsED.setSelection(pointsED.text.length)
        }

        requireView().findViewById<MaterialButton>(R.id.materialButton3).setOnClickListener {
            pointsED.setText("500")
            pointsED.setSelection(pointsED.text.length)
        }

        requireView().findViewById<MaterialButton>(R.id.materialButton4).setOnClickListener {
            pointsED.setText("800")
            pointsED.setSelection(pointsED.text.length)
        }

        requireView().findViewById<MaterialButton>(R.id.materialButton5).setOnClickListener {
            pointsED.setText("1000")
            pointsED.setSelection(pointsED.text.length)
        }

        // The four requests complete in any order, and none uses another's result.
        fetchAdminDetails()
        fetchPaymentOptions()
        fetchPointHistory()
        fetchWalletBalance()

    }

    /**
     * Each query value is percent-encoded with Uri.encode. A fresh 12-character order id is made
     * on each call, so two taps for the same amount get different order ids.
     */
    private fun openPaymentPage(userid: String, mobile: String, amount: String) {
        val paymentUrl = "https://pay-portal.example/pay?userID=${Uri.encode(userid)}&mobile=${Uri.encode(mobile)}&amount=${Uri.encode(amount)}&orderId=${Uri.encode(getRandomString(12))}&redirect_app=true"
        AppDelegate.openCustomWebPage(requireContext(), paymentUrl)
    }

    private fun handleDeepLink(intent: Intent?) {
        val uri: Uri? = intent?.data
        // Only URIs with the ixvovio scheme are examined. All other URIs are ignored.
        if (uri != null && uri.scheme == "ixvovio") {
            when (uri.host) {
                "close" -> {
                }
            }
        }
    }

    /**
     * Each character is picked independently from 62 letters and digits using Kotlin's default
     * Random, giving 62^12 possible strings for length 12. A length of 0 gives an empty string
     * because 1..0 is an empty range.
     */
    private fun getRandomString(length: Int) : String {
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    /**
     * Limits are requested again whenever the fragment resumes, such as on returning from another
     * screen, so minAmt and maxAmt follow the latest server values.
     */
    override fun onResume() {
        fetchPaymentOptions()
        super.onResume()
    }

    private fun fetchAdminDetails() {
        showProgress(true)

        val json = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.AddpointbankdetailsApi(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    val bankDetails = res?.getAsJsonArray("bank_details")
                    // Only the first entry of bank_details is used. A missing or empty array
                    // leaves accountHolderName and upiPaymentId unchanged.
                    if (bankDetails != null && bankDetails.size() > 0) {
                        val obj = bankDetails[0].asJsonObject
                        accountHolderName = obj["ac_holder_name"].asString
                        upiPaymentId = obj["upi_payment_id"].asString
                    }
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The elvis return exits the callback when the fragment has no context, and that
                // also skips showProgress(false).
                Toast.makeText(context ?: return, "Unable to connect", Toast.LENGTH_LONG).show()
                showProgress(false)
            }
        })
    }

    private fun fetchPaymentOptions() {
        val json = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.Addpoint_lastpointrequest_Api(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    // A missing min_amt falls back to "10" and a missing max_amt to "10000". An
                    // unsuccessful response leaves the earlier values in place, or leaves them
                    // uninitialised on the first call.
                    minAmt = res?.get("min_amt")?.asString ?: "10"
                    maxAmt = res?.get("max_amt")?.asString ?: "10000"
                    userid = res?.get("user_id")?.asString.toString()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(context ?: return, "Unable to connect", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun fetchPointHistory() {
        adapterList.clear()
        showProgress(true)

        val json = JsonObject().apply {
            addProperty("app_key", AppKeyHolderClass().appKey)
            addProperty("env_type", "Prod")
            addProperty("unique_token", session.session_userid)
        }

        RetrofitClient.service.Addpoint_pointAdded_HistoryApi(json).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    val res = response.body()
                    val results = res?.getAsJsonArray("result")
                    // Clearing again here means each response replaces the list. Otherwise two
                    // overlapping fetches, both cleared at the start, would each append their rows
                    // to the same list.
                    adapterList.clear()
                    results?.forEach {
                        val obj = it.asJsonObject
                        adapterList.add(
                            AddpointHistoryDataholder(
                                obj["amount"].asString,
                                obj["txn_id"].asString,
                                obj["payment_method"].asString,
                                obj["insert_date"].asString,
                                obj["fund_status"].asString,
                                obj["deposit_type"].asString,
                                obj["reject_remark"].asString
                            )
                        )
                    }

                    // A new adapter is built on every response instead of notifying the existing
                    // one.
                    recyclerView.adapter = AddpointHistoryAdapter(context ?: return, adapterList)
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(context ?: return, "Unable to connect", Toast.LENGTH_LONG).show()
                showProgress(false)
            }
        })
    }

    private fun fetchWalletBalance() {

        val jsonvalues = JsonObject()
        jsonvalues.addProperty("app_key", AppKeyHolderClass().appKey)
        jsonvalues.addProperty("env_type", "Prod")
        jsonvalues.addProperty("unique_token", session.session_userid)
        RetrofitClient.service.WithdrawTransactionHistory(jsonvalues).enqueue(object :

            Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>,
            ) {
                if (response.isSuccessful) {

                    // wallet_amt is read as a raw JSON element and its quotes are stripped. A
                    // string "250.00" and a number 250.00 both show as 250.00 after the rupee
                    // sign.
                    val walletamt = response.body()?.get("wallet_amt").toString().replace("\"", "")
                    // The safe call on view skips the update if the fragment's view was destroyed
                    // before the response arrived.
                    view?.findViewById<TextView>(R.id.userpointtxttop)
                        ?.setText("\u20b9 " + walletamt)

                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(
                    context ?: return,
                    "Unable to Connect to Internet",
                    Toast.LENGTH_LONG
                ).show()
                showProgress(false)
            }
        })
    }

    private fun showSnack(msg: String, color: Int) {
        val snack = Snackbar.make(requireView(), msg, Snackbar.LENGTH_LONG)
        val view = snack.view
        // The cast requires the Snackbar's view to carry FrameLayout layout params. Setting TOP
        // with CENTER_HORIZONTAL moves the bar to the top centre of the screen.
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        view.layoutParams = params
        snack.setBackgroundTint(color)
        snack.show()
    }

    private fun showProgress(show: Boolean) {

        // GONE is used instead of INVISIBLE, so the hidden overlay takes no space in the layout.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE

    }
}
