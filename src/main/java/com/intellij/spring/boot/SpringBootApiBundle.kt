/*
 * Looks up a key in the messages.SpringBootApiBundle resource bundle and fills its placeholders
 * through MessageFormat.
 */
package com.intellij.spring.boot

import java.text.MessageFormat
import java.util.ResourceBundle

object SpringBootApiBundle {
  private val bundle = ResourceBundle.getBundle("messages.SpringBootApiBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
