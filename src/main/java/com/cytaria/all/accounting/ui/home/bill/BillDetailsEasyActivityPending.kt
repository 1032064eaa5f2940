// TEMPORARY: stands for ui/home/bill/BillDetailsEasyActivity.kt while that file is on leave.out in
// pom.xml, so that the home tab, which opens it, compiles. Delete this file in the same commit that
// takes the real BillDetailsEasyActivity into the build.
package com.cytaria.all.accounting.ui.home.bill

class BillDetailsEasyActivity : androidx.appcompat.app.AppCompatActivity()
