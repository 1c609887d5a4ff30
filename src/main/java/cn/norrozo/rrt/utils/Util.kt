/*
 * Formats an amount as a ¥ price with two decimal places through StringUtils.format.
 */
package cn.norrozo.rrt.utils

fun money(s: Double): String{
    return  StringUtils.format("¥%.2f",s)
}
