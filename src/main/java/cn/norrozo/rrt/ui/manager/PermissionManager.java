/*
 * Declares PermissionManager, which has no members.
 */
package cn.norrozo.rrt.ui.manager;

public class PermissionManager {
}
