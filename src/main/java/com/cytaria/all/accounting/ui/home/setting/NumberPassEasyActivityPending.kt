// TEMPORARY: stands for ui/home/setting/NumberPassEasyActivity.kt while that file is on leave.out
// in pom.xml, so that the home tab, which opens it, compiles. Delete this file in the same commit
// that takes the real NumberPassEasyActivity into the build.
package com.cytaria.all.accounting.ui.home.setting

class NumberPassEasyActivity : androidx.appcompat.app.AppCompatActivity()
