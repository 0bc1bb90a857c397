/*
 * Tests the creation of a run configuration for a module's Spring Boot application, using Java
 * sources written into a temporary folder. application writes an annotated class, module wraps a
 * folder as a module with optional dependencies, and each test then inspects the project's run
 * manager. The tests cover creation through setupModule, the cases that create nothing, and a
 * dependency's configuration counting as an existing one.
 */
package com.intellij.spring.boot.initializr

import com.intellij.execution.RunManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.spring.boot.run.SpringBootApplicationRunConfigurationBase
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SpringInitializrRunConfigurationServiceTest {
  @TempDir
  lateinit var dir: File
  /**
   * JUnit makes a new test instance for each test, so every test starts with a fresh project and
   * an empty run manager.
   */
  private val project = Project()
  private val runManager = RunManager.getInstance(project)

  /**
   * Writes the class demo.<name> with the annotation's package imported by wildcard. The default
   * main is public static void, so the class qualifies.
   */
  private fun application(folder: String, name: String, main: String = "public static void main(String[] args) {}") =
    File(dir, "$folder/src/$name.java").apply {
      parentFile.mkdirs()
      writeText("package demo;\nimport org.springframework.boot.autoconfigure.*;\n@SpringBootApplication\npublic class $name { $main }")
    }

  private fun module(folder: String, vararg dependencies: Module) = Module(project, folder, File(dir, folder), dependencies.toList())

  private fun createRunConfiguration(module: Module) =
    SpringInitializrRunConfigurationService.getInstance(project).createRunConfiguration(module)

  @Test
  fun createsOneSelectedConfigurationForTheApplication() {
    application("app", "DemoApplication")
    val module = module("app")
    SpringInitializrModuleBuilder().setupModule(module)
    // single() fails unless exactly one configuration was created.
    val settings = runManager.allSettings.single()
    assertEquals("DemoApplication", settings.name)
    assertSame(settings, runManager.selectedConfiguration)
    val configuration = settings.configuration as SpringBootApplicationRunConfigurationBase
    assertEquals("demo.DemoApplication", configuration.springBootMainClass)
    assertSame(module, configuration.module)
    // A second call finds the existing configuration and adds nothing.
    createRunConfiguration(module)
    assertEquals(listOf(settings), runManager.allSettings)
  }

  @Test
  fun createsNoneWithoutExactlyOneApplicationWithMain() {
    application("two", "First")
    application("two", "Second")
    // This main is not public, so NoMain does not count as an application with a main method.
    application("nomain", "NoMain", main = "static void main(String[] args) {}")
    createRunConfiguration(module("two"))
    createRunConfiguration(module("nomain"))
    // The module with two applications gets nothing either, because exactly one is required.
    assertTrue(runManager.allSettings.isEmpty())
  }

  @Test
  fun configurationOfADependencyCountsAsExisting() {
    application("app", "DemoApplication")
    val base = module("app")
    createRunConfiguration(base)
    // Shares base's folder and depends on base, so base's configuration counts as existing and
    // none is added.
    createRunConfiguration(Module(project, "web", base.moduleDir, listOf(base)))
    assertEquals(1, runManager.allSettings.size)
    // Same folder but no dependency, so a second configuration is created.
    createRunConfiguration(Module(project, "other", base.moduleDir))
    assertEquals(2, runManager.allSettings.size)
    // The selection stays on the first configuration after the second is added.
    assertSame(runManager.allSettings[0], runManager.selectedConfiguration)
  }
}
