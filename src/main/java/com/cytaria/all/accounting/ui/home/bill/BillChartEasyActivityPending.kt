// TEMPORARY: stands for ui/home/bill/BillChartEasyActivity.kt while that file is on leave.out in
// pom.xml, so that the home tab, which opens it, compiles. Delete this file in the same commit that
// takes the real BillChartEasyActivity into the build.
package com.cytaria.all.accounting.ui.home.bill

class BillChartEasyActivity : androidx.appcompat.app.AppCompatActivity()
