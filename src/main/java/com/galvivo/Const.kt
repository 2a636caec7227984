/*
 * Holds the fixed log tag and the SDK version string.
 */
package com.galvivo

object Const {
  const val TAG: String = "Hive"
  const val HIVE_SDK_VERSION: String = "4.16.0.5" //SDK Version
}
