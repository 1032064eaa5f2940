// TEMPORARY: stands for ui/home/out/OutToEasyActivity.kt while that file is on leave.out in
// pom.xml, so that the home tab, which opens it, compiles. Delete this file in the same commit that
// takes the real OutToEasyActivity into the build.
package com.cytaria.all.accounting.ui.home.out

class OutToEasyActivity : androidx.appcompat.app.AppCompatActivity()
