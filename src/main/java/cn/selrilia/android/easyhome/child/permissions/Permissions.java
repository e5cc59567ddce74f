/*
 * Package-private result of a permission check: granted, denied, or unknown to the system.
 */
package cn.selrilia.android.easyhome.child.permissions;

enum Permissions {
    /**
     * 已授权
     */
    GRANTED,
    /**
     * 未授权
     */
    DENIED,
    /**
     * 系统未找到相关权限
     */
    NOT_FOUND
}
