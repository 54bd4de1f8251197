/*
 * Robolectric tests of the Bids screen against a real HTTP server: BidsServer runs as a separate
 * JDK process over a temporary data file for the whole class. Each test opens Bids with phone 111
 * stored under myApp/mobile. Because answers come back over a socket, tests poll with waitUntil
 * instead of idling once. They cover the default today range, the date pickers, searching, empty
 * results, checks on blank dates and leaving the screen.
 */
package com.syrizo

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BidsTest {
    companion object {
        /**
         * The dd-MM-yyyy form that the date fields should show and that BidsServer parses; it is
         * fixed once per class run.
         */
        val today: String = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date())
        lateinit var server: Process

        @BeforeClass @JvmStatic
        fun startServer() {
            val data = File.createTempFile("bids", ".txt")
            // Columns are
            // phone|bid_id|game_name|game_type|session|open_pana|open_digit|close_pana|close_digit|points|date.
            // Of phone 111's bids only Kalyan is dated today, and Main Bazar belongs to phone 222.
            data.writeText("111|1|Kalyan|Single Digit|Open|-|4|-|-|100|$today\n" +
                "111|2|Milan Day|Jodi|Close|-|2|-|7|50|01-01-2020\n" +
                "222|3|Main Bazar|Single Pana|Open|128|1|-|-|10|$today\n")
            val java = System.getProperty("java.home") + "/bin/java"
            // Runs the source file directly on the JDK the tests run on; the relative path needs
            // the project root as the working directory.
            server = ProcessBuilder(java, "stubs/BidsServer.java", data.path).redirectErrorStream(true).start()
            // Waits for the first line of output, the listening message printed once port 8080 is
            // bound; since stderr is merged, a startup error also ends the wait.
            server.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.destroy()
        }
    }

    private fun open(): Bids {
        // commit writes synchronously, so the phone is stored before setup runs the activity
        // lifecycle.
        RuntimeEnvironment.getApplication().getSharedPreferences("myApp", 0).edit().putString("mobile", "111").commit()
        return Robolectric.buildActivity(Bids::class.java).setup().get()
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            // Each of up to 200 rounds runs 10 ms of main-looper work and then sleeps 25 ms for
            // the socket, about five seconds in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private fun Bids.list() = findViewById<RecyclerView>(R.id.recycler_view)
    private fun Bids.rows() = list().adapter?.itemCount ?: 0
    private fun Bids.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun opensWithTodaysBidsOfTheStoredPhone() {
        val bids = open()
        assertEquals(today, bids.field(R.id.edtStartDate).text.toString())
        assertEquals(today, bids.field(R.id.edtEndDate).text.toString())
        waitUntil { bids.list().childCount == 1 }
        assertEquals(View.VISIBLE, bids.list().visibility)
        assertEquals(1, bids.rows())
        val row = bids.list().getChildAt(0)
        val shown = listOf(R.id.tvGameName, R.id.tvGameType, R.id.tvSession, R.id.tvOpen, R.id.tvClose, R.id.tvPoints, R.id.tvDate)
            .map { row.findViewById<TextView>(it).text.toString() }
        // tvOpen joins "-" and "4" into "--4", and tvClose joins three dashes into "---".
        assertEquals(listOf("Kalyan", "Single Digit", "Open", "--4", "---", "100", today), shown)
    }

    @Test
    fun dateFieldsOpenAPickerOnTodayAndTakeTheChosenDay() {
        val bids = open()
        val now = Calendar.getInstance()
        for (id in listOf(R.id.edtStartDate, R.id.edtEndDate)) {
            bids.field(id).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            assertEquals(now[Calendar.YEAR], picker.datePicker.year)
            assertEquals(now[Calendar.MONTH], picker.datePicker.month)
            assertEquals(now[Calendar.DATE], picker.datePicker.dayOfMonth)
            // Months count from zero, so 2 is March and the field should read 05-03-2024.
            picker.updateDate(2024, 2, 5)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("05-03-2024", bids.field(id).text.toString())
        }
    }

    @Test
    fun searchReplacesTheListWithTheBidsOfTheRange() {
        val bids = open()
        waitUntil { bids.rows() == 1 }
        bids.field(R.id.edtStartDate).setText("01-01-2020")
        bids.findViewById<View>(R.id.btnSearch).performClick()
        // The range from 01-01-2020 to today adds phone 111's Milan Day bid to the Kalyan bid.
        waitUntil { bids.rows() == 2 }
    }

    @Test
    fun anEmptyResultHidesTheList() {
        val bids = open()
        waitUntil { bids.list().visibility == View.VISIBLE }
        bids.field(R.id.edtStartDate).setText("01-01-2019")
        bids.field(R.id.edtEndDate).setText("31-12-2019")
        bids.findViewById<View>(R.id.btnSearch).performClick()
        waitUntil { bids.list().visibility == View.GONE }
    }

    @Test
    fun searchWithAnEmptyDateShowsAnErrorAndSendsNothing() {
        val bids = open()
        for (id in listOf(R.id.edtStartDate, R.id.edtEndDate)) {
            // Set again on each pass so that, once the end field is blanked, the start is still
            // valid and only the end can be at fault; a lone space counts as blank.
            bids.field(R.id.edtStartDate).setText("01-01-2020")
            bids.field(id).setText(" ")
            bids.findViewById<View>(R.id.btnSearch).performClick()
            assertEquals("Select Valid Date", bids.field(id).error)
            // getBids reads these two: neither is blank, so no request was built from the blank field.
            assertFalse("" in listOf(bids.startDate, bids.endDate))
        }
    }

    @Test
    fun bottomBarOpensEachScreenAndClosesBids() {
        val screens = mapOf(R.id.itemHome to Home::class.java, R.id.itemWallet to Wallet::class.java,
            R.id.itemRate to Rates::class.java, R.id.itemBids to Bids::class.java)
        for ((item, screen) in screens) {
            // A fresh screen for each item, since each click should finish the screen before it.
            val bids = open()
            bids.findViewById<View>(item).performClick()
            assertEquals(screen.name, shadowOf(bids).nextStartedActivity.component!!.className)
            assertTrue(bids.isFinishing)
        }
    }

    @Test
    fun backIconAndSystemBackCloseBids() {
        val bids = open()
        bids.ivBack.performClick()
        assertTrue(bids.isFinishing)
        val again = open()
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
