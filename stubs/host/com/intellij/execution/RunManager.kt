// Stand-in for the IDE platform's run manager: a project's run configurations and the selected one.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class RunnerAndConfigurationSettings(var name: String, val type: ConfigurationType, val configuration: RunConfiguration)

class RunManager {
  val allSettings: MutableList<RunnerAndConfigurationSettings> = CopyOnWriteArrayList()
  @Volatile var selectedConfiguration: RunnerAndConfigurationSettings? = null

  fun createConfiguration(name: String, factory: ConfigurationFactory) =
    RunnerAndConfigurationSettings(name, factory.type, factory.createTemplateConfiguration())

  fun setUniqueNameIfNeeded(settings: RunnerAndConfigurationSettings) {
    val name = settings.name
    var i = 1
    while (allSettings.any { it.name == settings.name }) settings.name = "$name (${i++})"
  }

  fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    allSettings += settings
  }

  fun getConfigurationsList(type: ConfigurationType) = allSettings.filter { it.type == type }.map { it.configuration }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
  }
}
