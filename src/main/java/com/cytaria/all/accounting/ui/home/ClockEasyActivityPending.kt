// TEMPORARY: stands for ClockEasyActivity (declared in the manifest, not yet written), so that the
// home tab, which opens it, compiles. Delete this file in the same commit that takes the real
// ClockEasyActivity into the build.
package com.cytaria.all.accounting.ui.home

class ClockEasyActivity : androidx.appcompat.app.AppCompatActivity()
