/*
 * Adapts a Kotlin function to DataCallback, passing each value through and discarding the result.
 */
package cn.norrozo.rrt.utils

import cn.norrozo.rrt.data.db.DataCallback

internal class FunctionDataCallback(private val function: (Any?) -> Any) : DataCallback<Any> {

  override fun call(t: Any?) {
    function(t)
  }
}
