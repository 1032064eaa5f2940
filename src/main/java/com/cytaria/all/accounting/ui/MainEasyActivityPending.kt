// TEMPORARY: stands for ui/MainEasyActivity.kt while that file is on leave.out in pom.xml, so that
// service/FrontNotifyTime.kt (and so EasyApplication) compiles. Delete this file in the same
// commit that takes MainEasyActivity.kt off leave.out.
package com.cytaria.all.accounting.ui

class MainEasyActivity : androidx.appcompat.app.AppCompatActivity()
