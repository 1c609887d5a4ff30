/*
 * Two build stages; Config's flags compare the chosen stage against these.
 */
package cn.norrozo.rrt

enum class State {
  BETA, RELEASE
}
