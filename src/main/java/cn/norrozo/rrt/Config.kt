/*
 * Derives debug and release flags from one fixed build state value.
 */
package cn.norrozo.rrt

val state: State = State.RELEASE

val isDebug: Boolean
  get() {
    return state == State.BETA
  }

val isRelease: Boolean
  get() {
    return state == State.RELEASE
  }
