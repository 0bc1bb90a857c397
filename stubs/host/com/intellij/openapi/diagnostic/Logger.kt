// Stand-in for the IDE platform's logger, writing to java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger(private val name: String) {
  fun error(message: String, t: Throwable) = java.util.logging.Logger.getLogger(name).log(Level.SEVERE, message, t)

  companion object {
    @JvmStatic
    fun getInstance(owner: Class<*>) = Logger(owner.name)
  }
}
