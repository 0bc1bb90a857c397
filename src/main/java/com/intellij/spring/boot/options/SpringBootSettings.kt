/*
 * A per-project service holding one flag, isReformatAfterCreation, which starts as true.
 */
package com.intellij.spring.boot.options

import com.intellij.openapi.project.Project

class SpringBootSettings {
  var isReformatAfterCreation = true

  companion object {
    fun getInstance(project: Project): SpringBootSettings = project.getService(SpringBootSettings::class.java)
  }
}
