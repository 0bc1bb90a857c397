// Stand-in for the IDE platform's run configuration types.
package com.intellij.execution.configurations

interface ConfigurationType

interface RunConfiguration

abstract class ConfigurationFactory(val type: ConfigurationType) {
  abstract fun createTemplateConfiguration(): RunConfiguration
}
