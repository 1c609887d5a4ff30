/*
 * Builds the earnings screen. It shows a gradient header, four income tiles, a cumulative total, a
 * withdrawable balance and two action rows. Each tile and the total are formatted as the amount
 * with two decimals, a line break and a caption. Tapping one opens a list screen. The tiles use
 * toIncome, which passes its caption as the "title" extra that IncomeListActivity reads for its
 * heading.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.data.bean.LessonIncome
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class IncomeActivity : BaseActivity() {
    /**
     * Holds the amounts rendered below; the labels show these values and are not refreshed later.
     */
    private val income = LessonIncome()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income)
        setMyTitle("我的收益")

        // Two-stop gradient running from the top-left to the bottom-right corner, from orange_c to
        // orange_a.
        val colors = intArrayOf(
            getColorr(R.color.orange_c),
            getColorr(R.color.orange_a)
        )
        val orientation = GradientDrawable.Orientation.TL_BR
        val drawable = GradientDrawable(orientation, colors)
        findViewById<LinearLayout>(R.id.container_header).background = drawable

        //test
        income.thisMonth = 25f
        income.thisMonthTodo = 25f
        income.moreTodo = 34f
        income.lastMonth = 18f
        income.total = 518f
        income.withdraw = 18f

        // Each container must hold a TextView with id label_income, because toIncome looks it up
        // inside the passed view.
        toIncome(findViewById(R.id.container_now), income.thisMonth, "本月当前收入")
        toIncome(findViewById(R.id.container_this), income.thisMonthTodo, "本月待结算")
        toIncome(findViewById(R.id.container_more), income.moreTodo, "更多待结算")
        toIncome(findViewById(R.id.container_last), income.lastMonth, "上月已结算")

        // "%.2f\n%s" with 518f gives "518.00", a line break, then the caption.
        findViewById<LinearLayout>(R.id.container_total).findViewById<TextView>(R.id.label_income).text = StringUtils.format("%.2f\n%s", income.total, "累计已结算")
        findViewById<LinearLayout>(R.id.container_total).setOnClickListener {
            startActivity(Intent(activity, TotalIncomeListActivity::class.java))
        }

        findViewById<TextView>(R.id.label_withdraw).text = StringUtils.format("%.2f\n%s", income.withdraw, "可提现余额")

        // Both action rows reuse one row layout, so each row sets its own icon and title.
        // INVISIBLE hides action_more but keeps its space, which keeps the two rows aligned.
        findViewById<LinearLayout>(R.id.action_records).findViewById<ImageView>(R.id.image)
            .setImageResource(R.drawable.icon_record)
        findViewById<LinearLayout>(R.id.action_records).setOnClickListener {
            startActivity(Intent(activity, TransactionListActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.action_records).findViewById<TextView>(R.id.label_title).text =
            "收支明细"
        findViewById<LinearLayout>(R.id.action_records).findViewById<View>(R.id.action_more)
            .visibility = View.INVISIBLE

        findViewById<LinearLayout>(R.id.action_account).findViewById<ImageView>(R.id.image)
            .setImageResource(R.drawable.icon_account)
        findViewById<LinearLayout>(R.id.action_account).findViewById<TextView>(R.id.label_title).text =
            "提现账户"
        findViewById<LinearLayout>(R.id.action_account).findViewById<View>(R.id.action_more)
            .visibility = View.INVISIBLE
        // Opens the account form; whether it is editable depends on the account state that
        // AccountSettingActivity checks.
        findViewById<LinearLayout>(R.id.action_account).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    AccountSettingActivity::class.java
                )
            )
        }

    }

    /**
     * Sets the tile text and click target together, so the caption shown and the list title that
     * the tile opens always match.
     */
    private fun toIncome(parent: View, income: Float, label: String) {
        parent.findViewById<TextView>(R.id.label_income).text =
            StringUtils.format("%.2f\n%s", income, label)
        parent.setOnClickListener {
            startActivity(
                Intent(activity, IncomeListActivity::class.java).putExtra("title", label)
            )
        }
    }
}
