// Stand-in for anko-commons' Context.share, which no registry here serves: it sends the text through an ACTION_SEND chooser.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

fun Context.share(text: String, subject: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, null))
}
