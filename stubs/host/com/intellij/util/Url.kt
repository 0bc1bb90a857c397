// Stand-in for the IDE platform's URL builder.
package com.intellij.util

import java.net.URLEncoder

class Url(private val text: String) {
  fun addParameters(parameters: Map<String, String?>) = Url(text + parameters.entries.joinToString("&", if ('?' in text) "&" else "?") {
    it.key + "=" + URLEncoder.encode(it.value ?: "", Charsets.UTF_8)
  })

  override fun toString() = text
}

object Urls {
  fun newFromEncoded(url: String) = Url(url)
}
