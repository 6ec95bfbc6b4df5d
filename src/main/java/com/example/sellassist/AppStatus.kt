/*
 * Holds one process-wide visibility flag that any code can read or set.
 */
package com.example.sellassist

object AppStatus {
    /**
     * 应用是否处于可见状态
     */
    var isActivityVisible: Boolean = false
}
