package common.util

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.user.UserManager
import com.cytaria.all.accounting.app.EasyApplication
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.ui.login.LoginPhoneEasyActivity
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import org.greenrobot.eventbus.EventBus

/**
 * The app's one toast-and-login helper: toasts, the login state, the server's login-invalid
 * answer, and the way to the login screen.
 */
object ToastUtils2 {

    @JvmStatic
    fun showToast(msg: String?) {
        Toast.makeText(EasyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }

    /** A user is logged in once a phone login stored the phone. */
    @JvmStatic
    fun isLogin(): Boolean = !MmkvUtil.getString("phone").isNullOrEmpty()

    /** The server's answer for a token it no longer knows: code 501 with "请先登录". */
    @JvmStatic
    fun isLoginInvalid(code: Int, msg: String?): Boolean = code == 501 && msg == "请先登录"

    @JvmStatic
    fun isPhoneNumber(phone: String?): Boolean = phone != null && Regex("^1\\d{10}$").matches(phone)

    /** Forgets the logged-in phone and the device's preferences; the token and user stay. */
    @JvmStatic
    fun clearUserCache() {
        MmkvUtil.set("phone", "")
        SharedPreUtils.getInstance().clearAllData()
    }

    /** Ends the session and opens the login screen. */
    @JvmStatic
    fun goLogin(activity: Activity) {
        SPUtils.getInstance().put("token", "")
        UserManager.getInstance().userBean = null
        clearUserCache()
        EventBus.getDefault().post(FromLoginMsg(-1))
        openLogin(activity, 1)
    }

    /** True when logged in; otherwise opens the login screen with fromTag and gives false. */
    @JvmStatic
    fun checkLogin(activity: Activity, fromTag: Int, extra: Any?): Boolean {
        if (isLogin()) return true
        openLogin(activity, fromTag)
        return false
    }

    private fun openLogin(activity: Activity, fromTag: Int) {
        activity.startActivity(
            Intent(activity, LoginPhoneEasyActivity::class.java)
                .putExtra("fromTag", fromTag)
        )
    }
}
