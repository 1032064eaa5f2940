/*
 * Stands in for Anko's org.jetbrains.anko.sdk27.coroutines listeners (anko-sdk27-coroutines),
 * which are not served here: each sets the view's listener, and the listener runs the handler in
 * a coroutine launched on `context` (the main thread by default, so it runs after the event).
 */
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v -> CoroutineScope(context).launch { handler(v) } }
}

fun CompoundButton.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit
) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        CoroutineScope(context).launch { handler(buttonView, isChecked) }
    }
}

fun DatePicker.onDateChanged(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit
) {
    setOnDateChangedListener { view, year, monthOfYear, dayOfMonth ->
        CoroutineScope(context).launch { handler(view, year, monthOfYear, dayOfMonth) }
    }
}
