/*
 * Maps game-service provider string values to provider types.
 */
package com.galvivo

import java.io.Serializable
import java.util.HashMap

object GameV4 {
  val TAG = GameV4::class.java.simpleName
  enum class ProviderType(val value: String) : Serializable {
    GOOGLE("google");

    companion object {
      private val map: HashMap<String, ProviderType> = HashMap()

      init {
        for (type in ProviderType.values()) {
          map[type.value] = type
        }
      }

      /**
       * Returns null when no type has the given value, so "google" yields GOOGLE.
       */
      fun getProviderType(key: String): ProviderType? {
        return map[key]
      }
    }
  }
}
