package viaweb.app.quickclock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews

/**
 * Keeps an ongoing notification with a row for each chosen zone (place, time, weekday), posted
 * again each minute and at every start, which MainActivity sends whenever the choice changes.
 */
class MyService : Service() {

    companion object {
        /** The notification's rows; Clock.deleteItem empties one when its zone is removed. */
        var remoteViews = RemoteViews("viaweb.app.quickclock", R.layout.notification)
        private val rows = arrayOf(
            intArrayOf(R.id.tnf1, R.id.time_nf_1, R.id.day_nf_1),
            intArrayOf(R.id.tnf2, R.id.time_nf_2, R.id.day_nf_2),
            intArrayOf(R.id.tnf3, R.id.time_nf_3, R.id.day_nf_3))
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            post()
            handler.postDelayed(this, 60_000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(tick)
        tick.run()
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
    }

    private fun post() {
        Clock.setContext(this)
        val pref = getSharedPreferences("quikclock", Context.MODE_PRIVATE)
        // Sets MainActivity.selected to the saved choice and gives the chosen zones' texts.
        val texts = Clock.getPlaces(pref.getString(Clock.keySelected, "[]")!!, Clock.getListFromJson(this))
        // A new RemoteViews each time, since every setTextViewText adds to the one it is called on.
        remoteViews = RemoteViews(packageName, R.layout.notification)
        rows.forEachIndexed { row, (place, time, day) ->
            val taken = texts.getOrNull(row)?.let { Clock.gettingTime(it) }
            val index = MainActivity.selected?.getOrNull(row)
            remoteViews.setTextViewText(place,
                if (taken == null) getString(R.string.textfornotification) else pref.getString(index.toString(), taken[0]))
            remoteViews.setTextViewText(time, taken?.get(1) ?: "")
            remoteViews.setTextViewText(day, taken?.get(2) ?: "")
        }
        val channel = NotificationChannel("clock", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        startForeground(1, Notification.Builder(this, "clock").setSmallIcon(R.drawable.ic_clock)
            .setCustomContentView(remoteViews).setOngoing(true).build())
    }
}
