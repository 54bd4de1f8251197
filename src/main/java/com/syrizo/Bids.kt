/*
 * Shows the signed-in user's bids between two dd-MM-yyyy dates and lets them move to the other
 * main screens from a bottom bar. On open, both date fields are set to today and a fetch starts at
 * once; Search sends a new fetch after checking that neither field is empty. getBids posts the
 * phone number and the two dates as a form to Config.BIDS_API, parses the "result" array into
 * BidData items and shows them through BidAdapter. startDate and endDate are shared between the
 * click handlers and getParams, so they must be set before each call to getBids.
 */
package com.syrizo

import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.syrizo.databinding.ActivityBidsBinding
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Bids : AppCompatActivity() {

    private lateinit var binding: ActivityBidsBinding
    private var bidRecycle: RecyclerView? = null
    private var edtStartDate: EditText? = null
    private var edtEndDate: EditText? = null
    private var btnSearch: TextView? = null
    lateinit var ivBack: ImageView
    lateinit var sharedPreferences: SharedPreferences
    private var datepicker: DatePickerDialog? = null
    var startDate: String? = null
    var endDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBidsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sharedPreferences = getSharedPreferences("myApp", MODE_PRIVATE)
        bidRecycle = findViewById(R.id.recycler_view)
        edtStartDate = findViewById(R.id.edtStartDate)
        edtEndDate = findViewById(R.id.edtEndDate)
        btnSearch = findViewById(R.id.btnSearch)
        ivBack = findViewById(R.id.ivBack)

        // The listener is attached only after this, so marking the current tab here does not
        // launch a new screen.
        binding.bottom.selectedItemId = R.id.itemBids
        binding.bottom.itemRippleColor = null
        binding.bottom.itemBackground = null
        binding.bottom.elevation = 0f

        binding.bottom.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.itemHome -> {
                    startActivity(Intent(this, Home::class.java))
                    finish()
                }
                R.id.itemWallet -> {
                    startActivity(Intent(this, Wallet::class.java))
                    finish()
                }
                R.id.itemRate -> {
                    startActivity(Intent(this, Rates::class.java))
                    finish()
                }
                // Picking Bids again starts a fresh copy of this screen and closes this one, so
                // the dates go back to today.
                R.id.itemBids -> {
                    startActivity(Intent(this, Bids::class.java))
                    finish()
                }
            }
            // Returning true lets the bar show the tapped item as selected.
            true
        }

        ivBack.setOnClickListener { finish() }

        edtStartDate?.setOnClickListener {
            val calendar = Calendar.getInstance()
            val day = calendar[Calendar.DATE]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            datepicker = DatePickerDialog(this, {view, years, monthOfYear, dayOfMonth ->
                val calendar2 = Calendar.getInstance()
                // Zeroing the time first clears the milliseconds, which the six-field set below
                // leaves alone. The picker's month is zero-based, so a month index of 2 is
                // formatted as 03.
                calendar2.timeInMillis = 0
                calendar2[years, monthOfYear, dayOfMonth, 0, 0] = 0
                val chosenDate = calendar2.time
                // This uses the same pattern as the defaults set in onCreate, so typed and picked
                // dates share one format.
                val df = SimpleDateFormat("dd-MM-yyyy")
                val date = df.format(chosenDate)
                edtStartDate!!.setText(date)
            }, year, month, day)
            datepicker!!.show()
        }

        edtEndDate?.setOnClickListener {
            val calendar = Calendar.getInstance()
            val day = calendar[Calendar.DATE]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            datepicker = DatePickerDialog(this, {view, years, monthOfYear, dayOfMonth ->
                val calendar2 = Calendar.getInstance()
                calendar2.timeInMillis = 0
                calendar2[years, monthOfYear, dayOfMonth, 0, 0] = 0
                val chosenDate = calendar2.time
                val df = SimpleDateFormat("dd-MM-yyyy")
                val date = df.format(chosenDate)
                edtEndDate!!.setText(date)
            }, year, month, day)
            datepicker!!.show()
        }

        btnSearch?.setOnClickListener {
            // An empty field only shows an error and sends no request. startDate may already be
            // updated when the end date fails this check, but nothing is fetched until both pass.
            if (TextUtils.isEmpty(edtStartDate!!.text.toString().trim())) {
                edtStartDate!!.error = "Select Valid Date"
                return@setOnClickListener
            }
            startDate = edtStartDate!!.text.toString().trim()
            if (TextUtils.isEmpty(edtEndDate!!.text.toString().trim())) {
                edtEndDate!!.error = "Select Valid Date"
                return@setOnClickListener
            }
            endDate = edtEndDate!!.text.toString().trim()
            getBids()
        }

        // The list stays hidden until a response with at least one bid arrives.
        bidRecycle!!.visibility = View.GONE

        // Both bounds default to today, so the first fetch covers a single day.
        startDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        edtStartDate!!.setText(startDate)
        endDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        edtEndDate!!.setText(endDate)
        getBids()
    }

    /**
     * Each successful response replaces this with a new list instead of clearing the old one.
     */
    var list: MutableList<BidData> = ArrayList<BidData>()
    // One queue serves every fetch of this screen; onDestroy stops its threads.
    private var queue: RequestQueue? = null
    private fun getBids(){
        // The queue is created on the first fetch and reused after that.
        val requestQueue = queue ?: Volley.newRequestQueue(applicationContext).also { queue = it }
        val request: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Config.BIDS_API,
                Response.Listener<String> { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        list = ArrayList<BidData>()
                        // A result that reads as an empty array only hides the list.
                        if (jsonObject.getString("result").equals("[]", ignoreCase = true)) {
                            bidRecycle!!.visibility = View.GONE
                        } else {
                            bidRecycle!!.visibility = View.VISIBLE
                            // getString returns the value's JSON text, so this parses whether the
                            // server sends the array itself or a string holding it.
                            val jsonArray = JSONArray(jsonObject.getString("result"))
                            for (i in 0 until jsonArray.length()) {
                                val obj = jsonArray.getJSONObject(i)
                                val data = BidData()
                                // A missing key makes getString throw, which ends the parse and
                                // shows the error toast.
                                data.bid_id = obj.getString("bid_id")
                                data.game_name = obj.getString("game_name")
                                data.game_type = obj.getString("game_type")
                                data.session = obj.getString("session")
                                data.open_pana = obj.getString("open_pana")
                                data.open_digit = obj.getString("open_digit")
                                data.close_pana = obj.getString("close_pana")
                                data.close_digit = obj.getString("close_digit")
                                // The points shown come from the "points_action" key.
                                data.points = obj.getString("points_action")
                                data.date = obj.getString("date")
                                list.add(data)
                            }
                            // A one-column grid is set each time along with the new adapter.
                            bidRecycle!!.adapter = BidAdapter(list)
                            bidRecycle!!.layoutManager = GridLayoutManager(this@Bids, 1)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this@Bids, "Could not load bids", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this@Bids, "Could not load bids", Toast.LENGTH_SHORT).show()
                }
            ) {
                // Form encoding makes Volley send getParams as the request body.
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded; charset=UTF-8"
                }

                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // If no mobile number is stored, an empty string is sent.
                    params["phone_number"] = java.lang.String.valueOf(
                        sharedPreferences.getString(
                            "mobile",
                            ""
                        )
                    )
                    // These are non-null here because onCreate and the Search handler both set
                    // them before calling getBids.
                    params["date1"] = startDate!!
                    params["date2"] = endDate!!
                    return params
                }
            }
        // Each attempt may wait up to 60 seconds, with Volley's default retry count and backoff.
        request.retryPolicy = DefaultRetryPolicy(
            60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        requestQueue.add(request)
    }

    override fun onDestroy() {
        // Stopping the queue ends its worker threads when the screen goes away.
        queue?.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes only this screen and does not open another.
        finish()
    }
}
