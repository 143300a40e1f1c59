package viaweb.app.quickclock

import android.content.Context

/**
 * Reads the zone list shipped in assets: a JSON array of {"text":"(GMT+05:30)Kolkata"}, in the
 * order of R.array.time_zone.
 */
class ZoneAsset(val ctx: Context) {

    fun loadJSONFromAsset(): String =
        ctx.assets.open("timezones.json").bufferedReader().use { it.readText() }
}
