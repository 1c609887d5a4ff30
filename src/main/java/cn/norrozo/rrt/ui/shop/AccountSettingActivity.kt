/*
 * Shows a form with name, phone and Alipay account fields. If the account is already set, the
 * fields are filled in and locked, and the confirm button and warning are hidden. Otherwise the
 * confirm button runs checkInfo.
 */
package cn.norrozo.rrt.ui.shop

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.norrozo.rrt.data.bean.AlipayAccount
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class AccountSettingActivity : BaseActivity() {
    /**
     * Created with the activity, so account.set and the field values are whatever AlipayAccount's
     * constructor leaves.
     */
    private val account = AlipayAccount()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)
        setMyTitle("账户设置")
        // This branch is decided once in onCreate; nothing here re-runs it after checkInfo updates
        // the account.
        if (account.set) {
            findViewById<TextView>(R.id.click_ok).visibility = View.GONE
            findViewById<TextView>(R.id.label_warn).visibility = View.GONE
            findViewById<EditText>(R.id.input_name).setText(account.name)
            findViewById<EditText>(R.id.input_phone_number).setText(account.phone)
            findViewById<EditText>(R.id.input_alipay).setText(account.alipay)
            findViewById<EditText>(R.id.input_name).isEnabled = false
            findViewById<EditText>(R.id.input_phone_number).isEnabled = false
            findViewById<EditText>(R.id.input_alipay).isEnabled = false
        }else{
            findViewById<TextView>(R.id.click_ok).setOnClickListener {
                checkInfo()
            }
        }
    }

    private fun checkInfo(){
        val name = findViewById<EditText>(R.id.input_name).text.toString()
        val phone = findViewById<EditText>(R.id.input_phone_number).text.toString()
        val alipay = findViewById<EditText>(R.id.input_alipay).text.toString()
        // Checks run in order and stop at the first failure, so only one toast appears. For
        // example, a filled name with a failing phone shows the phone toast and skips the Alipay
        // check.
        when {
            StringUtils.isEmpty(name) -> toast("请填写真实姓名")
            // A true result from StringUtils.checkPhoneNo is treated as an invalid number.
            StringUtils.checkPhoneNo(phone) -> toast("请填写正确的手机号码")
            StringUtils.isEmpty(alipay) -> toast("请填写支付宝账号")
            else -> {
                // Reached only when all three checks pass; the values go into this activity's
                // account instance.
                account.name = name
                account.phone = phone
                account.alipay = alipay
            }
        }
    }
}
