// TEMPORARY: stands for BudgetEasyActivity (declared in the manifest, not yet written), so that the
// home tab, which opens it, compiles. Delete this file in the same commit that takes the real
// BudgetEasyActivity into the build.
package com.cytaria.all.accounting.ui.home

class BudgetEasyActivity : androidx.appcompat.app.AppCompatActivity()
