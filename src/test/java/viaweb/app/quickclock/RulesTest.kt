/*
 * Checks, without the screens, the helpers the jobs rest on: list filtering, reading and fading
 * colours, and splitting a zone text into offset and place. It also covers the time and weekday
 * for a zone, the Today/Yesterday/Tomorrow label, and whether the shipped zone texts agree with
 * the zone ids in R.array.time_zone.
 */
package viaweb.app.quickclock

import android.graphics.Color
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun filterMatchesSubstringsWhateverTheCaseInOrder() {
        val places = listOf("London", "paris", "Tokyo")
        // Case is ignored and order kept, so "paris" with no o is dropped, and an empty query
        // returns the whole list.
        assertEquals(listOf("London", "Tokyo"), filterListView("O", places))
        assertEquals(places, filterListView("", places))
    }

    @Test
    fun coloursAreReadFromHexAndFadedInAlphaOnly() {
        // 0x8D, 0xC0 and 0x63 are 141, 192 and 99; for the fade, 255 × 0.3 = 76.5 becomes alpha 77
        // while red, green and blue stay 255.
        assertEquals(Color.rgb(141, 192, 99), hexToColor("8DC063"))
        assertEquals(Color.argb(77, 255, 255, 255), Clock.adjustAlpha(Color.WHITE, 0.3f))
    }

    @Test
    fun aZoneTextGivesItsPlaceAndTheTimeAndWeekdayInItsZone() {
        assertEquals(Pair("GMT+05:30", "Kolkata"), Clock.getGmtName("(GMT+05:30)Kolkata"))
        // Forcing the 24-hour setting makes the time match HH:mm.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        Clock.setContext(context)
        val format = SimpleDateFormat("HH:mm EEE,")
        format.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        // Formatting both before and after the call lets the check pass if a minute turns over in
        // between.
        val before = format.format(Date())
        val taken = Clock.gettingTime("(GMT+05:30)Kolkata")
        val after = format.format(Date())
        assertEquals("Kolkata", taken[0])
        assertTrue("${taken[1]} ${taken[2]}" in setOf(before, after))
        assertEquals("Asia/Kolkata", taken[3])
    }

    @Test
    fun aDayIsTodayYesterdayOrTomorrow() {
        val day = Calendar.getInstance()
        // Each label carries a trailing space.
        assertEquals("Today ", Clock.gettingDay(day))
        day.add(Calendar.DAY_OF_YEAR, -1)
        assertEquals("Yesterday ", Clock.gettingDay(day))
        val zone = TimeZone.getDefault()
        // With the default zone at GMT-12 and the calendar in GMT+14, the calendar's date lies
        // ahead of today in the default zone; finally restores the default so later tests are not
        // shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"))
        try {
            val ahead = Calendar.getInstance(TimeZone.getTimeZone("GMT+14"))
            ahead.add(Calendar.MILLISECOND, -1)
            assertEquals("Tomorrow ", Clock.gettingDay(ahead))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun eachShippedZoneTextNamesTheStandardOffsetOfTheZoneIdBesideIt() {
        val texts = Clock.getListFromJson(context)
        val ids = context.resources.getStringArray(R.array.time_zone)
        assertEquals(texts.size, ids.size)
        texts.zip(ids).forEach { (text, id) ->
            assertTrue(id, id in TimeZone.getAvailableIDs())
            // An offset text such as "GMT+05:30" is itself a valid zone id, and rawOffset ignores
            // daylight saving, so each text must give its zone's standard offset; a mismatch
            // reports the text.
            assertEquals(text, TimeZone.getTimeZone(Clock.getGmtName(text).first).rawOffset, TimeZone.getTimeZone(id).rawOffset)
        }
    }
}
