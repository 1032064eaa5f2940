// TEMPORARY: stands for ui/home/SearchEasyActivity.kt while that file is on leave.out in pom.xml,
// so that the home tab, which opens it, compiles. Delete this file in the same commit that takes
// the real SearchEasyActivity into the build.
package com.cytaria.all.accounting.ui.home

class SearchEasyActivity : androidx.appcompat.app.AppCompatActivity()
