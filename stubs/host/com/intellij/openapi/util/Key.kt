// Stand-in for the IDE platform's user data keys and holder.
package com.intellij.openapi.util

class Key<T>

open class UserDataHolderBase {
  private val data = HashMap<Key<*>, Any?>()

  fun <T> putUserData(key: Key<T>, value: T?) {
    data[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = data[key] as T?
}
