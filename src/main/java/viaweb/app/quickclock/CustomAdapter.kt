/*
 * Array adapter showing each string in single_row's textView, keeping its context.
 */
package viaweb.app.quickclock

import android.content.Context
import android.widget.ArrayAdapter

class CustomAdapter(ctx: Context, lst_text: List<String>) :ArrayAdapter<String>(ctx,R.layout.single_row,R.id.textView,lst_text){


    lateinit var ctx : Context

    init {
        this.ctx = ctx
    }

}
