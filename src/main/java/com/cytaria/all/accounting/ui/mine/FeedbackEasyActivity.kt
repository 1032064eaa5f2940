/*
 * Collects a feedback category, free text and an 11-character phone number, and hands them to
 * FeedbackViewModel for submission. initView wires every control: the radio group updates
 * feedbackType and recolours the four options, a text watcher warns at 200 characters, and the
 * commit button validates the input, fills a FeedbackBean with app and device details plus the
 * trimmed fields, and calls submitFeedback. The outcome comes back through feedbackMessage,
 * observed in startObserve, which shows the message and closes the screen. A separate dialog lets
 * the user copy a fixed contact string to the clipboard.
 */
package com.cytaria.all.accounting.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.ui.base.BaseVMEasyActivity
import com.cytaria.all.accounting.util.AppUtils
import com.cytaria.all.accounting.util.DeviceUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.StringUtils
import common.util.ToastUtils2
import com.cytaria.all.accounting.vm.FeedbackViewModel


import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 反馈
 */
class FeedbackEasyActivity : BaseVMEasyActivity<FeedbackViewModel>() {

    /**
     * Created on the first showContact call and reused afterwards, so later calls only reset its
     * content view and listeners.
     */
    private var mDialog: Dialog? = null
    /**
     * Category code sent with the feedback: 1, 2, 3 or 99, depending on the checked radio button.
     * It starts at 1, so a submission made before any button is checked goes out as category 1.
     */
    var feedbackType: Int = 1
    override fun setLayoutId(): Int {
        return 2131427371
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * 显示联系客服dialog
     */
    private fun showContact() {
        if (mDialog == null) {
            mDialog =
                Dialog(this, 2131689707)
        }
        // Setting the content view on every call replaces the dialog's views. That is why the
        // dismiss and copy listeners are bound again below instead of once at creation.
        mDialog!!.setContentView(2131427431)
        mDialog!!.findViewById<View>(R.id.iv_dismiss).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog!!.dismiss()
            }
        })
        mDialog!!.findViewById<View>(R.id.tv_ate).apply {
            setOnClickListener {
                // Copies a fixed plain-text value under a throwaway label, then confirms with a
                // short toast using the application context.
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                //创建ClipData对象
                //第一个参数只是一个标记，随便传入。
                //第二个参数是要复制到剪贴板的文本。
                val clip = ClipData.newPlainText("Label", "1234567890")
                //传入clipdata对象.
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    application,
                    "复制成功", Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Lets a tap outside the dialog dismiss it as well as the close icon.
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    /**
     * 初始化界面
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        val rl_top = findViewById<ConstraintLayout>(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, rl_top)
        StatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val et_idea: EditText = findViewById(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val et_idea = findViewById<EditText>(R.id.et_idea)
                // Runs on every edit, deletions included, so the toast repeats for each change
                // while the text stays at 200 characters or more. For example, deleting one
                // character from 205 leaves 204 and shows the toast again.
                if (et_idea.text.length >= 200) {
                    ToastUtils2.showToast("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        findViewById<EditText>(R.id.et_phone).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable) {

                }

            })
        }
        val rg_feedback: RadioGroup = findViewById(R.id.rg_feedback)
        rg_feedback.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Each branch sets feedbackType and gives the checked button one text colour and
                // the other three another, so exactly one option is highlighted at a time. An
                // unmatched id changes nothing.
                when (checkedId) {
                    R.id.rb_jy -> {
                        //建议
                        feedbackType = 1
                        findViewById<RadioButton>(R.id.rb_jy).apply {
                            setTextColor(resources.getColor(2131034181))
                        }
                        findViewById<RadioButton>(R.id.rb_ts).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_gz).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_qt).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                    }
                    R.id.rb_ts -> {
                        //投诉
                        feedbackType = 2
                        findViewById<RadioButton>(R.id.rb_jy).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_ts).apply {
                            setTextColor(resources.getColor(2131034181))
                        }
                        findViewById<RadioButton>(R.id.rb_gz).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_qt).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                    }
                    R.id.rb_gz -> {
                        //故障
                        feedbackType = 3
                        findViewById<RadioButton>(R.id.rb_jy).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_ts).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_gz).apply {
                            setTextColor(resources.getColor(2131034181))
                        }
                        findViewById<RadioButton>(R.id.rb_qt).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                    }
                    R.id.rb_qt -> {
                        //其他
                        feedbackType = 99

                        findViewById<RadioButton>(R.id.rb_jy).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_ts).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_gz).apply {
                            setTextColor(resources.getColor(2131034191))
                        }
                        findViewById<RadioButton>(R.id.rb_qt).apply {
                            setTextColor(resources.getColor(2131034181))
                        }
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back).apply {
            setOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_commit).also {
            it.setOnClickListener {
                // The submit button accepts only an 11-character number that also passes isPhoneNumber;
                // either failure shows the same phone-number toast and stops before the
                // empty-content check below.
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !ToastUtils2.isPhoneNumber(
                        findViewById<EditText>(R.id.et_phone).text.toString()
                    )
                ) {
                    ToastUtils2.showToast("请输入正确的手机号码")
                    // Exits only the click lambda and leaves the activity open, so the user can
                    // correct the number and tap again.
                    return@setOnClickListener
                }
                // Content and phone are trimmed of leading and trailing spaces and control
                // characters before the emptiness check. Text made only of spaces, such as "   ",
                // trims to "" and is rejected with this toast.
                if (StringUtils.isEmpty(
                        findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    ) ||
                    StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) || findViewById<EditText>(
                        R.id.et_phone
                    ).text.toString().length != 11
                ) {
                    ToastUtils2.showToast("反馈内容或者联系人不能为空")
                    return@setOnClickListener
                }
                // The bean combines a fixed app source tag, the app version name and the device id
                // with the current feedbackType and the same trimmed values that passed
                // validation.
                val feedbackBean = FeedbackBean()
                feedbackBean.appSource = "qnjz"
                feedbackBean.appVersion = AppUtils.getAppVersionName()
                feedbackBean.deviceId = DeviceUtils.getUniqueDeviceId()
                feedbackBean.content =
                    findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                feedbackBean.contactInformation =
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                feedbackBean.feedbackType = feedbackType
                // The result is not handled here; it arrives through feedbackMessage, observed in
                // startObserve.
                mViewModel.submitFeedback(feedbackBean)
            }
        }

        findViewById<TextView>(R.id.tv_lxkf).apply {
            setOnClickListener { showContact() }
        }
    }

    override fun startObserve() {
        // Every message posted to feedbackMessage is toasted and then ends the activity. The
        // observer does not look at the message content, so any emission closes the screen.
        mViewModel.feedbackMessage.observe(this, Observer<String> {
            ToastUtils2.showToast(it)
            finish()
        })
    }

    override fun initVM(): FeedbackViewModel {
        // Koin resolves the FeedbackViewModel bound to this activity's lifecycle.
        return getViewModel()
    }
}
