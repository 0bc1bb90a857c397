/*
 * Defines a run configuration type, shared as an application service, together with its
 * configuration, which holds a module and a main class name. Each call to the type's factory makes
 * a fresh, empty configuration.
 */
package com.intellij.spring.boot.run

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module

class SpringBootApplicationConfigurationTypeBase : ConfigurationType {
  val defaultConfigurationFactory: ConfigurationFactory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration() = SpringBootApplicationRunConfigurationBase()
  }

  companion object {
    @JvmStatic
    fun getInstance(): SpringBootApplicationConfigurationTypeBase =
      ApplicationManager.getApplication().getService(SpringBootApplicationConfigurationTypeBase::class.java)
  }
}

class SpringBootApplicationRunConfigurationBase : RunConfiguration {
  var module: Module? = null
  var springBootMainClass = ""

  /**
   * Gives the simple class name, so demo.DemoApplication becomes DemoApplication. A name without
   * dots is returned whole.
   */
  fun suggestedName() = springBootMainClass.substringAfterLast('.')
}
