/*
 * The main screen: a searchable zone list, three slots showing the chosen zones' local time,
 * renaming, a colour menu and sharing. onCreate sets Clock's context, loads the zones, parses the
 * saved selection into the companion's selected list and binds the companion views that Clock
 * writes into. A list tap toggles a zone index in selected, persists it, then refresh reruns
 * Clock.updateUi, starts MyService and rebuilds the filtered list. Selection, renamed names and
 * colours live in the "quikclock" preferences under Clock's keys.
 */
package viaweb.app.quickclock

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.jetbrains.anko.share
import java.util.Locale

/**
 * Pairs each background colour with the text colour used on it; the colour menu lists the keys in
 * this order and saves both.
 */
val colorMap = mapOf(

    hexToColor("E8E8E8") to hexToColor("333333"),
    hexToColor("666666") to hexToColor("ffffff"),
    hexToColor("000000") to hexToColor("989898"),
    hexToColor("8DC063") to hexToColor("457DD7"),
    hexToColor("585f9b") to hexToColor("ffffff"),
    hexToColor("4DB461") to hexToColor("E8E8E8"),
    hexToColor("89C0BA") to hexToColor("333333"),
    hexToColor("126294") to hexToColor("ffffff"),
    hexToColor("0A344A") to hexToColor("BAF0FA"),
    hexToColor("F3C500") to hexToColor("000000"),
    hexToColor("F59C00") to hexToColor("000000"),
    hexToColor("EA4B35") to hexToColor("E8E8E8")
)

/**
 * Case-insensitive substring match that keeps input order: "AB" matches "xaby", and an empty query
 * keeps every text.
 */
fun filterListView(charSequence: String,lst_text:List<String>):ArrayList<String>{
    val findme = charSequence.lowercase(Locale.getDefault())
    //intialize a new destination list
    val destination = arrayListOf<String>()
    lst_text.forEach { i ->
        if (i.lowercase(Locale.getDefault()).contains(findme)) {
            destination.add(i)
        }
    }
    return destination
}



/**
 * Takes exactly six hex digits without '#', RRGGBB, always opaque: "1A2B3C" gives red 26, green
 * 43, blue 60. Fewer than six characters throw; extra ones are ignored.
 */
fun hexToColor(data:String):Int{
    val r = data.subSequence(0,2).toString()
    val g = data.subSequence(2,4).toString()
    val b = data.subSequence(4,6).toString()

    val R = r.toLong(16).toInt()
    val G = g.toLong(16).toInt()
    val B = b.toLong(16).toInt()

    return Color.rgb(R,G,B)
}

/**
 * Opens a share chooser titled "Share" with a message naming the app and a store link built from
 * the package name.
 */
fun shareMe(ctx :Context){
    ctx.share( "Hey! I\'m loving to use "+ ctx.resources.getString(R.string.app_name)+" . Download it here -  https://play.google.com/store/apps/details?id=${ctx.packageName}","Share")
}

class MainActivity : Activity() {

    @SuppressLint("StaticFieldLeak")
    companion object {
        /**
         * Zone indices into the loaded list, in pick order, at most three added by taps; null
         * until getPlaces runs in onCreate.
         */
        var selected: MutableList<Int>? = null
        /** By zone index, the list row last ticked for it. */
        val optionList = HashMap<Int, View>()
        /**
         * Static so Clock can write the slots directly; bound in onCreate.
         */
        lateinit var tv_place1: TextView
        lateinit var tv_time1: TextView
        lateinit var tv_day1: TextView
        lateinit var tv_place2: TextView
        lateinit var tv_time2: TextView
        lateinit var tv_day2: TextView
        lateinit var tv_place3: TextView
        lateinit var tv_time3: TextView
        lateinit var tv_day3: TextView
        lateinit var li_main_layout: View
        lateinit var li_seperator1: View
        lateinit var li_seperator2: View
    }

    /**
     * One lazily made editor reused for every change, each committed at once.
     */
    private val editor by lazy { getSharedPreferences("quikclock", Context.MODE_PRIVATE).edit() }
    private lateinit var zones: List<String>
    /**
     * Texts currently in the list, so a row position maps back to a zone through zones.indexOf.
     */
    private var shown = arrayListOf<String>()
    private lateinit var search: EditText
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Clock.setContext(this)
        zones = Clock.getListFromJson(this)
        val pref = getSharedPreferences("quikclock", Context.MODE_PRIVATE)
        // Must precede the click handler and showZones, which both use selected with !!; no saved
        // value gives "[]" and an empty list.
        Clock.getPlaces(pref.getString(Clock.keySelected, "[]")!!, zones)
        tv_place1 = requireViewById(R.id.tv_place1)
        tv_time1 = requireViewById(R.id.tv_time1)
        tv_day1 = requireViewById(R.id.tv_day1)
        tv_place2 = requireViewById(R.id.tv_place2)
        tv_time2 = requireViewById(R.id.tv_time2)
        tv_day2 = requireViewById(R.id.tv_day2)
        tv_place3 = requireViewById(R.id.tv_place3)
        tv_time3 = requireViewById(R.id.tv_time3)
        tv_day3 = requireViewById(R.id.tv_day3)
        li_main_layout = requireViewById(R.id.li_main_layout)
        li_seperator1 = requireViewById(R.id.li_seperator1)
        li_seperator2 = requireViewById(R.id.li_seperator2)
        search = requireViewById(R.id.search)
        list = requireViewById(R.id.zones)
        for ((place, time, day) in listOf(
            Triple(tv_place1, tv_time1, tv_day1),
            Triple(tv_place2, tv_time2, tv_day2),
            Triple(tv_place3, tv_time3, tv_day3))) {
            place.text = Clock.placeresetter
            time.text = Clock.timeresetter
            day.text = Clock.dayresetter
            // Reads the time view's tag at tap time, so it renames whichever zone the slot shows
            // then.
            place.setOnClickListener { rename(time.tag) }
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = showZones()
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The position is within the filtered list, so the index is found again by text in the
        // full list.
        list.setOnItemClickListener { _, view, position, _ ->
            val index = zones.indexOf(shown[position])
            // Remembered so Clock.deleteItem can untick this row later.
            optionList[index] = view
            val chosen = selected!!
            // Tapping a chosen zone removes it; with three already chosen, a new zone is ignored
            // and only refresh runs.
            if (chosen.contains(index)) {
                Clock.deleteItem(index, editor, this)
            } else if (chosen.size < 3) {
                chosen.add(index)
                editor.putString(Clock.keySelected, chosen.toString()).commit()
            }
            refresh()
        }
        refresh()
    }

    /** Fills the slots, updates the notification and ticks the chosen zones in the list. */
    private fun refresh() {
        // Order: fill the slots, update the notification service, then rebuild the list and its
        // ticks.
        Clock.updateUi(this)
        startService(Intent(this, MyService::class.java))
        showZones()
    }

    private fun showZones() {
        // Rebuilt on every search edit; each row is ticked when its zone index is in selected.
        shown = filterListView(search.text.toString(), zones)
        list.adapter = CustomAdapter(this, shown)
        shown.forEachIndexed { position, text -> list.setItemChecked(position, selected!!.contains(zones.indexOf(text))) }
    }

    /** A filled slot's time has its zone index as tag; an empty one's is "" or unset. */
    private fun rename(tag: Any?) {
        // A slot without an Int tag opens no dialog.
        val index = tag as? Int ?: return
        val name = EditText(this)
        AlertDialog.Builder(this).setTitle("Rename").setView(name)
            .setPositiveButton("OK") { _, _ ->
                if (name.text.isNotEmpty()) {
                    // Saved under the zone index as text, the key updateUi reads for the slot's
                    // place name.
                    editor.putString(index.toString(), name.text.toString()).commit()
                    refresh()
                }
            }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, MENU_COLOUR, 0, "Colour")
        menu.add(0, MENU_SHARE, 0, "Share")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item other than Share opens the colour list.
        if (item.itemId == MENU_SHARE) {
            shareMe(this)
        } else {
            val colours = colorMap.keys.toList()
            AlertDialog.Builder(this).setTitle("Colour")
                .setItems(colours.map { "#%06X".format(it and 0xFFFFFF) }.toTypedArray()) { _, which ->
                    editor.putInt(Clock.keyColor, colours[which]).putInt(Clock.keyTextColor, colorMap.getValue(colours[which])).commit()
                    // Applies the new colours at once without restarting the service.
                    Clock.updateUi(this)
                }.show()
        }
        // Every item counts as handled.
        return true
    }
}

const val MENU_COLOUR = 1
const val MENU_SHARE = 2
