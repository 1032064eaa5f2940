// TEMPORARY: stands for ui/home/user/UserInfoEasyActivity.kt while that file is on leave.out in
// pom.xml, so that the home tab, which opens it, compiles. Delete this file in the same commit that
// takes the real UserInfoEasyActivity into the build.
package com.cytaria.all.accounting.ui.home.user

class UserInfoEasyActivity : androidx.appcompat.app.AppCompatActivity()
