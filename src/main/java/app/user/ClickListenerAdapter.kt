package app.user

import android.view.View

/**
 * Adapts a Kotlin lambda to View.OnClickListener.
 */
class ClickListenerAdapter(private val action: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws if the click arrives with a null view.
        action(v as View)
    }
}

/**
 * Sets a click action on the view through ClickListenerAdapter.
 */
fun View.click(action: (View) -> Unit) {
    setOnClickListener(ClickListenerAdapter(action))
}
