/*
 * Defines a single string key constant for the permission package.
 */
package com.galvivo.permission

object PermissionKeys {
    val OS_PERMISSION_REQUESTED_WHILE_SETUP = "permission.os_permission_requested_while_setup"
}
