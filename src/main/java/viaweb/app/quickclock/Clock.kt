/*
 * Turns a JSON list of zones into local times and writes the chosen zones into the main screen's
 * three slots and the notification. getListFromJson fills lst_text and the ordered set_text with
 * each zone's display text; a text's position there picks the matching id in zoneIds, which
 * gettingTime uses to format the current time and weekday. updateUi reads colours and the saved
 * index list from the "quikclock" preferences and fills the slots in selection order. deleteItem
 * drops one index, saves the list and blanks the slot no longer filled. setContext must run before
 * gettingTime, which dereferences ctx and indexes zoneIds.
 */
package viaweb.app.quickclock

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.format.DateFormat
import android.util.Log
import android.widget.CheckBox
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException

@SuppressLint("StaticFieldLeak")
object Clock {

    /**
     * Set by setContext, updateUi and getListFromJson; gettingTime dereferences it with !!, so one
     * of them must run first.
     */
    var ctx: Context? = null
    /**
     * Empty until setContext runs; until then any gettingTime call fails on zoneIds[addressKey].
     */
    var zoneIds: Array<String> = arrayOf()
    /**
     * Preference key for the chosen zone indices, stored as list text such as "[2, 7]", which Gson
     * reads back as a JSON array.
     */
    val keySelected = "selected"
    /**
     * Zone texts in asset order, reloaded on each updateUi call; an index saved under keySelected
     * points into it.
     */
    var lst_text: List<String>? = null
    val keyColor = "selectedcolor"
    val keyTextColor = "textcolor"
    /**
     * Placeholder texts put back into a slot that holds no zone.
     */
    val placeresetter="Add"
    val timeresetter = "zones"
    val dayresetter = "time"
    /**
     * An insertion-ordered set. The position of a text here is used as an index into zoneIds, so
     * the asset order and the time_zone array order must line up.
     */
    var set_text = mutableSetOf<String>()


    /**
     * Must be called before gettingTime, since zoneIds stays empty otherwise.
     */
    fun setContext(ctx: Context) {
        this.ctx = ctx
        zoneIds = ctx.resources.getStringArray(R.array.time_zone)
    }


    fun deleteItem(position: Int, editor: SharedPreferences.Editor, ctx: Context) {

        Log.d("vw", "lis t" + MainActivity.selected.toString())
        Log.d("vw", "position " + position.toString())

        // removes the entry whose value equals position, not the entry at that index
        MainActivity.selected?.remove(position)
        Log.d("vw", "after " + MainActivity.selected.toString())
        // Commits at once so a later updateUi read of keySelected already sees the shorter list.
        editor.putString(keySelected, MainActivity.selected.toString()).commit()
        // The row view recorded by MainActivity's click handler for this zone index, unticked
        // here; with no row recorded the cast yields null and nothing is unticked.
        val checkbox = MainActivity.optionList.get(position) as CheckBox?
        checkbox?.setChecked(false)
        val textInNotification = ctx.resources.getString(R.string.textfornotification)

        // updateUi fills slots in selection order, so the slot to blank is the one numbered by the
        // new size: with [1, 4, 9] and 4 removed, size 2 clears slot three while updateUi refills
        // slots one and two with 1 and 9. A size above 2 or a null list clears nothing.
        when (MainActivity.selected?.size) {
            0 -> {
                MainActivity.tv_place1.setText(placeresetter)
                MainActivity.tv_time1.setText(timeresetter)
                MainActivity.tv_time1.setTag("")
                MainActivity.tv_day1.setText(dayresetter)
                MyService.remoteViews.setTextViewText(R.id.tnf1, textInNotification)
                MyService.remoteViews.setTextViewText(R.id.time_nf_1, "")
                MyService.remoteViews.setTextViewText(R.id.day_nf_1, "")
            }
            1 -> {
                MainActivity.tv_place2.setText(placeresetter)
                MainActivity.tv_time2.setText(timeresetter)
                MainActivity.tv_time2.setTag("")
                MainActivity.tv_day2.setText(dayresetter)
                MyService.remoteViews.setTextViewText(R.id.tnf2, textInNotification)
                MyService.remoteViews.setTextViewText(R.id.time_nf_2, "")
                MyService.remoteViews.setTextViewText(R.id.day_nf_2, "")

            }
            2 -> {
                MainActivity.tv_place3.setText(placeresetter)
                MainActivity.tv_time3.setText(timeresetter)
                MainActivity.tv_time3.setTag("")
                MainActivity.tv_day3.setText(dayresetter)
                MyService.remoteViews.setTextViewText(R.id.tnf3, textInNotification)
                MyService.remoteViews.setTextViewText(R.id.time_nf_3, "")
                MyService.remoteViews.setTextViewText(R.id.day_nf_3, "")

            }
        }
    }

     /**
      * Scales only the alpha channel and keeps red, green and blue: opaque white with factor 0.3
      * gives alpha round(255 × 0.3) = 77.
      */
     fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Each call reloads the zone texts and rereads all settings, so it also serves after a colour
     * change, a rename or a deletion.
     */
    fun updateUi(ctx: Context) {

        this.ctx = ctx
        val pref = ctx.getSharedPreferences("quikclock", Context.MODE_PRIVATE)
        val textcolor = pref.getInt(keyTextColor, Color.WHITE)
        // Separator lines use the text colour at 30% of its alpha.
        val seperator = adjustAlpha(textcolor, 0.3f)
        // Writing to the companion views before MainActivity has bound them throws; the catch lets
        // the call pass without changing them.
        try {

            MainActivity.li_main_layout.background = ColorDrawable(pref.getInt(keyColor, Color.GRAY))
            MainActivity.li_seperator1.background = ColorDrawable(seperator)
            MainActivity.li_seperator2.background = ColorDrawable(seperator)
            MainActivity.tv_place1.setTextColor(textcolor)
            MainActivity.tv_time1.setTextColor(textcolor)
            MainActivity.tv_day1.setTextColor(textcolor)
            MainActivity.tv_place2.setTextColor(textcolor)
            MainActivity.tv_time2.setTextColor(textcolor)
            MainActivity.tv_day2.setTextColor(textcolor)
            MainActivity.tv_place3.setTextColor(textcolor)
            MainActivity.tv_time3.setTextColor(textcolor)
            MainActivity.tv_day3.setTextColor(textcolor)


        } catch (e: Exception) {

        }

        val listType = object : TypeToken<List<Int>>() {}.type

        // Null when nothing has been saved; Gson then returns null and the loop below is skipped.
        val selectedJson = pref.getString(keySelected, null)

        val selected: List<Int>? = Gson().fromJson(selectedJson, listType)
        // Slot counter: the first saved index goes to slot one, the second to slot two, the third
        // to slot three, and any further ones match no branch.
        var c = 0
        lst_text = getListFromJson(ctx)
        selected?.forEach {

            when (c) {

                0 -> {
                    val takenArray = gettingTime(lst_text?.get(it).toString())
                    // A name saved by MainActivity.rename under the zone index's string key takes
                    // priority over the place taken from the zone text.
                    val place = pref.getString(it.toString(),takenArray[0])
                    val time =
                        Html.fromHtml("<b>" + takenArray.get(1) + "</b>")
                    val day = takenArray.get(2)

                    try {
                        MainActivity.tv_place1.setText(place)
                        MainActivity.tv_time1.setText(time)
                        MainActivity.tv_day1.setText(day)
                        // The tag carries the zone index so a tap on the place can rename it; an
                        // empty slot has "" instead.
                        MainActivity.tv_time1.setTag(it)

                    } catch (e: Exception) {

                    }
                }
                1 -> {
                    val takenArray = gettingTime(lst_text?.get(it).toString())
                    val place = pref.getString(it.toString(),takenArray[0])
                    val time = Html.fromHtml("<b>" + takenArray.get(1) + "</b>")
                    val day = takenArray.get(2)

                    try {
                        MainActivity.tv_place2.setText(place)
                        MainActivity.tv_time2.setText(time)
                        MainActivity.tv_day2.setText(day)
                        MainActivity.tv_time2.setTag(it)

                    } catch (e: Exception) {

                    }

                }
                2 -> {
                    val takenArray = gettingTime(lst_text?.get(it).toString())
                    val place = pref.getString(it.toString(),takenArray[0])
                    val time = Html.fromHtml("<b>" + takenArray.get(1) + "</b>")
                    val day = takenArray.get(2)
                    try {
                        MainActivity.tv_place3.setText(place)
                        MainActivity.tv_time3.setText(time)
                        MainActivity.tv_day3.setText(day)
                        MainActivity.tv_time3.setTag(it)
                    } catch (e: Exception) {

                    }

                }
            }
            c++
        }

    }

    /**
     * Compares weekdays only: today Monday (2) and target Sunday (1) give 1, Yesterday; today
     * Sunday (1) and target Saturday (7) give -6, also Yesterday. Each result ends with a space.
     */
    fun gettingDay(target: Calendar): String {
        val today = Calendar.getInstance()
        // Only weekdays are compared. The weekday before today's is Yesterday; any other is Tomorrow.
        val c = today.get(Calendar.DAY_OF_WEEK) - target.get(Calendar.DAY_OF_WEEK)

        return if (c == 0)
            "Today "
        else {
            if (c == 1 || c == -6)
                "Yesterday "
            else
                "Tomorrow "
        }

    }

    /**
     * Expects "(GMTxxx)name": "(GMT+05:30) City" gives ("GMT+05:30", " City"), keeping the space
     * before the name. Without ")" the subSequence end is -1 and it throws.
     */
    fun getGmtName(gmtcoming: String): Pair<String, String> {
        val place = gmtcoming.substring(gmtcoming.indexOf(")") + 1)
        val endIndex = gmtcoming.indexOf(")")
        val gmt = "GMT" + gmtcoming.subSequence(4, endIndex)
        return Pair(gmt, place)
    }

    fun gettingTime(gmtcoming: String): Array<String> {

        // Loads the texts on demand when nothing has filled set_text yet, using the stored ctx.
        if (set_text.size==0){
            getListFromJson(ctx!!)
        }
        // A text not in set_text gives -1, and zoneIds[-1] throws.
        val addressKey = set_text.indexOf(gmtcoming)
        val timez = zoneIds[addressKey]
        // Follows the device's 12- or 24-hour setting.
        val formatter = if (DateFormat.is24HourFormat(ctx!!))
            SimpleDateFormat("HH:mm")
        else
            SimpleDateFormat("hh:mm a")
        val place = getGmtName(gmtcoming).second
        val tz = TimeZone.getTimeZone(timez)
        formatter.timeZone = tz
        // Calendar in the target zone, so both time and weekday are local to it.
        val c = Calendar.getInstance(tz)

        val time = formatter.format(c.time)
        val d = arrayOf("Sun,", "Mon,", "Tue,", "Wed,", "Thu,", "Fri,", "Sat,")
        val day = c.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), hence day - 1.
        val dayname: String = d[day - 1]


        // Order read by updateUi: place, time, weekday, zone id.
        return arrayOf(place, time, dayname, timez)

    }

    /**
     * Returns the zone texts of the saved indices in selection order; "[]" yields an empty list.
     */
    fun getPlaces(selectedJson: String, lst_text: List<String>?): List<String> {
        val listType = object : TypeToken<List<Int>>() {}.type
        val placename = mutableListOf<String>()
        // Also replaces the shared MainActivity.selected.
        MainActivity.selected = Gson().fromJson(selectedJson, listType)
        MainActivity.selected?.forEach {
            // An index past its end throws.
            placename.add(lst_text!![it])
        }
        return placename

    }


     /**
      * Reads the JSON array through ZoneAsset and collects each object's "text" field in asset
      * order.
      */
     fun getListFromJson(ctx: Context): List<String> {
        this.ctx = ctx
        val lst_text = mutableListOf<String>()
        val json = ZoneAsset(ctx).loadJSONFromAsset()
        try {
            val jarray = JSONArray(json)

            // An empty array makes 0..-1, an empty range, so nothing is added.
            for (i in 0..(jarray.length() - 1)) {
                val text = jarray.getJSONObject(i)["text"].toString()
                lst_text.add(text)
                // Being a set, it ignores a text already present, so repeated loads keep each
                // text's first position.
                set_text.add(text)
            }
            Log.d("vw", "ok: exception")

        } catch (e: JSONException) {
            Log.d("vw", "call: exception")
            e.printStackTrace()
        }

        return lst_text
    }


}
