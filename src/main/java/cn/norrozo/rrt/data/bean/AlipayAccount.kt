package cn.norrozo.rrt.data.bean

/**
 * Withdrawal account. set tells whether the other fields were ever configured.
 */
class AlipayAccount : LogItem() {
  // 是否配置过支付宝账号
  var set: Boolean = false
  // 支付宝绑定人姓名
  var name: String = ""
  // 支付宝绑定人手机号
  var phone = ""
  // 提现支付宝账号 邮箱或手机号
  var alipay = ""
}
