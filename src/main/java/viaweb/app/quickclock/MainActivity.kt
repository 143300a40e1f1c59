package viaweb.app.quickclock

import android.content.Context
import android.graphics.Color
import org.jetbrains.anko.share
import java.util.ArrayList
import java.util.Locale

/**
 * Maps each background colour to the text colour paired with it.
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
 * Matching is a case-insensitive substring test that keeps the input order. An empty query matches
 * every entry.
 */
fun filterListView(charSequence: String,lst_text:List<String>):ArrayList<String>{
    val findme = charSequence.toString().lowercase(Locale.getDefault())
    //intialize a new destination list
    val destination = arrayListOf<String>()
    lst_text.forEachIndexed continuing@{ _, i ->
        if (i.lowercase(Locale.getDefault()).contains(findme)) {
            destination.add(i)
        }
    }
    return destination
}



/**
 * Takes six hex digits RRGGBB without '#'. For example, "8DC063" gives 141, 192, 99, fully opaque.
 * Shorter input throws.
 */
fun hexToColor(data:String):Int{
    val r = data.subSequence(0,2).toString()
    val g = data.subSequence(2,4).toString()
    val b = data.subSequence(4,6).toString()

    val R = r.toLong(16).toInt()
    val G = g.toLong(16).toInt()
    val B = b.toLong(16).toInt()

    val color = Color.rgb(R,G,B)
    return color
}

fun shareMe(ctx :Context){
    // The store link is built from this app's package name.
    ctx.share( "Hey! I\'m loving to use "+ ctx.resources.getString(R.string.app_name)+" . Download it here -  https://play.google.com/store/apps/details?id=${ctx.packageName}","Share")
}
