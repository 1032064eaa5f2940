package app.user

import com.tencent.mmkv.MMKV

object ThemeHelper {
    // default is the app theme style resource id
    fun getThemeId(): Int {
        val kv = MMKV.defaultMMKV()
        return kv.getInt("theme", 2131689480)
    }
}
