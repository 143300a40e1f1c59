/*
 * Drives MainActivity and MyService under Robolectric, one test for each user job: launching,
 * ticking and unticking zones, renaming a place, choosing a colour, the ongoing notification and
 * sharing. Each test works through the same "quikclock" preferences the app reads, seeding them
 * before the activity or service is built. It then checks the saved values against what the screen
 * slots, the notification rows or the started intents show. The activity's views are read from
 * MainActivity's shared fields, so each check must follow the setup that fills them.
 */
package viaweb.app.quickclock

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** One test a job, each through the activity or service as Android runs them. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the preference file that MyService.post reads, so values seeded here reach both the
     * activity and the service.
     */
    private val prefs = context.getSharedPreferences("quikclock", Context.MODE_PRIVATE)
    /**
     * The tests use this both as an entry of the saved choice and, as a string, as the preference
     * key that holds this zone's renamed place.
     */
    private val kolkata = 17

    private fun start(selected: String = "[]"): MainActivity {
        // commit writes synchronously, so the choice is stored before setup() takes the activity
        // through create, start and resume.
        prefs.edit().putString(Clock.keySelected, selected).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun tick(activity: MainActivity, position: Int) {
        // The row is built fresh from the adapter and clicked, which fires the list's item click
        // listener as a tap would, with id 0.
        val list = activity.requireViewById<ListView>(R.id.zones)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    private fun text(views: RemoteViews, id: Int) =
        views.apply(context, null).requireViewById<TextView>(id).text.toString()

    private fun slot(view: TextView) = view.text.toString()

    @Test
    fun startShowsEmptySlotsOnTheSavedColourAndStartsTheService() {
        prefs.edit().putInt(Clock.keyColor, Color.BLACK).commit()
        // An empty choice leaves the third slot with its placeholder words, and launching starts
        // MyService.
        val activity = start()
        assertEquals(listOf("Add", "zones", "time"),
            listOf(slot(MainActivity.tv_place3), slot(MainActivity.tv_time3), slot(MainActivity.tv_day3)))
        assertEquals(Color.BLACK, (MainActivity.li_main_layout.background as ColorDrawable).color)
        assertEquals(MyService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun tickingAZoneFromTheFilteredListFillsASlotAndAtMostThreeAreKept() {
        val activity = start()
        activity.requireViewById<EditText>(R.id.search).setText("KOLK")
        // Position 0 here is a row of the filtered list, yet the saved choice holds the kolkata
        // entry, so the activity maps filtered rows back to their place in the whole list.
        tick(activity, 0)
        assertEquals("[$kolkata]", prefs.getString(Clock.keySelected, null))
        assertEquals("Kolkata", slot(MainActivity.tv_place1))
        // Either a 24-hour or a 12-hour clock passes, since the device setting decides which one
        // is used; the weekday keeps its trailing comma.
        assertTrue(slot(MainActivity.tv_time1).matches(Regex("\\d\\d:\\d\\d( [AP]M)?")))
        assertTrue(slot(MainActivity.tv_day1) in listOf("Sun,", "Mon,", "Tue,", "Wed,", "Thu,", "Fri,", "Sat,"))

        activity.requireViewById<EditText>(R.id.search).setText("")
        (0..2).forEach { tick(activity, it) }
        assertEquals(listOf(kolkata, 0, 1), MainActivity.selected)
        assertFalse(activity.requireViewById<ListView>(R.id.zones).isItemChecked(2))
    }

    @Test
    fun untickingAZoneMovesTheOthersUpAndEmptiesTheFreedSlotAndRow() {
        val activity = start("[0, $kolkata]")
        // Unticking the first of [0, kolkata] moves Kolkata up to slot 1 and returns slot 2 to its
        // placeholder, while the notification's second row shows the empty-row text.
        tick(activity, 0)
        assertEquals("[$kolkata]", prefs.getString(Clock.keySelected, null))
        assertEquals("Kolkata", slot(MainActivity.tv_place1))
        assertEquals(listOf("Add", "zones", "time"),
            listOf(slot(MainActivity.tv_place2), slot(MainActivity.tv_time2), slot(MainActivity.tv_day2)))
        assertEquals(context.getString(R.string.textfornotification), text(MyService.remoteViews, R.id.tnf2))
    }

    @Test
    fun aPlaceIsRenamedButNotToAnEmptyName() {
        start("[$kolkata]")
        // The loop renames the place to "Home" and then tries an empty name; the checks show that
        // the empty name is dropped.
        for (name in listOf("Home", "")) {
            MainActivity.tv_place1.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(dialog).view as EditText).setText(name)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Runs the work the button posted to the main looper before the next round or the
            // checks.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Home", prefs.getString("$kolkata", null))
        assertEquals("Home", slot(MainActivity.tv_place1))
    }

    @Test
    fun aChosenColourIsSavedWithItsTextColourAndPainted() {
        val activity = start()
        shadowOf(activity).clickMenuItem(MENU_COLOUR)
        // Item 3 of the colour list pairs background 8DC063 with text colour 457DD7; both are
        // saved and painted, and the text colour reaches even an empty slot.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals(hexToColor("8DC063"), prefs.getInt(Clock.keyColor, 0))
        assertEquals(hexToColor("457DD7"), prefs.getInt(Clock.keyTextColor, 0))
        assertEquals(hexToColor("8DC063"), (MainActivity.li_main_layout.background as ColorDrawable).color)
        assertEquals(hexToColor("457DD7"), MainActivity.tv_day2.currentTextColor)
    }

    @Test
    fun theServiceShowsTheChosenZonesInAnOngoingNotification() {
        prefs.edit().putString(Clock.keySelected, "[0, $kolkata]").putString("$kolkata", "Delhi").commit()
        // create() and then startCommand run onStartCommand, whose first tick calls post and so
        // startForeground, which produces the notification checked below.
        val service = Robolectric.buildService(MyService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        val views = notification.contentView
        // Row 1 names entry 0, and row 2 shows the renamed place "Delhi" while its weekday still
        // comes from the Kolkata zone. Row 3 has no third zone, so it gets the empty-row text and
        // a blank time.
        assertEquals(listOf("Honolulu", "Delhi", context.getString(R.string.textfornotification)),
            listOf(text(views, R.id.tnf1), text(views, R.id.tnf2), text(views, R.id.tnf3)))
        assertEquals(Clock.gettingTime("(GMT+05:30)Kolkata")[2], text(views, R.id.day_nf_2))
        assertEquals("", text(views, R.id.time_nf_3))
    }

    @Test
    fun shareSendsTheTextThroughAChooser() {
        val activity = start()
        shadowOf(activity).clickMenuItem(MENU_SHARE)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps an ACTION_SEND whose text carries the package name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("viaweb.app.quickclock"))
    }
}
