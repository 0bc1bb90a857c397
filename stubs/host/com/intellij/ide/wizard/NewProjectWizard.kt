// Stand-in for the IDE's New Project wizard: runs the module builder that plugin.xml registers, as the IDE would.
package com.intellij.ide.wizard

import com.intellij.execution.RunManager
import com.intellij.frameworks.starters.remote.DependencyUnavailable
import com.intellij.frameworks.starters.remote.WebStarterContext
import com.intellij.frameworks.starters.remote.WebStarterModuleBuilder
import com.intellij.frameworks.starters.remote.WebStarterSettings
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.spring.boot.run.SpringBootApplicationRunConfigurationBase
import java.io.File
import java.net.URI

/** Arguments: server URL, target folder, dependency ids. */
fun main(args: Array<String>) {
  val (serverUrl, path) = args
  val pluginXml = Project::class.java.getResource("/META-INF/plugin.xml")!!.readText()
  val builderClass = Regex("""<moduleBuilder builderClass="([^"]+)"""").find(pluginXml)!!.groupValues[1]
  // The IDE reads every moduleBuilder registration. This takes only the first one and needs a
  // no-argument constructor.
  val builder = Class.forName(builderClass).getDeclaredConstructor().newInstance() as WebStarterModuleBuilder

  val options = builder.loadServerOptions(serverUrl)
  val context = WebStarterContext().apply {
    // Where the IDE wizard lets the user choose, this takes the default version and the first
    // project type, language and packaging.
    frameworkVersion = options.frameworkVersions.first { it.isDefault }
    projectType = options.getUserData(WebStarterSettings.SERVER_PROJECT_TYPES)!!.first()
    languageLevel = options.getUserData(WebStarterSettings.SERVER_LANGUAGE_LEVEL_KEY)
    language = builder.getLanguages().first()
    packaging = builder.getPackagingTypes().first()
    group = options.getUserData(WebStarterSettings.SERVER_GROUP_KEY)!!
    artifact = options.getUserData(WebStarterSettings.SERVER_ARTIFACT_KEY)!!
    name = options.getUserData(WebStarterSettings.SERVER_NAME_KEY)!!
    version = options.getUserData(WebStarterSettings.SERVER_VERSION_KEY) ?: builder.getDefaultVersion()
    packageName = options.getUserData(WebStarterSettings.SERVER_PACKAGE_NAME_KEY)!!
  }
  val dependencies = options.dependencies.flatMap { it.dependencies }
  // Dependencies are chosen from the arguments rather than picked in the wizard's list.
  for (id in args.drop(2)) {
    val dependency = dependencies.first { it.id == id }
    val state = builder.getDependencyState(context.frameworkVersion!!, dependency)
    if (state is DependencyUnavailable) println("$id: unavailable, ${state.message}")
    else context.dependencies += dependency.also { println("$id: available") }
  }
  println("Recommended plug-ins: " + builder.getPluginRecommendations()
    .filter { recommendation -> context.dependencies.any { it.id in recommendation.dependencyIds } }.map { it.pluginId }.distinct())

  val url = builder.composeGeneratorUrl(serverUrl, context)
  println("Downloading $url")
  val zip = File.createTempFile("starter", ".zip")
  URI(url.toString()).toURL().openStream().use { input -> zip.outputStream().use(input::copyTo) }
  val dir = File(path).absoluteFile
  builder.extractGeneratorResult(zip, dir)
  println("Files to open: " + builder.getFilePathsToOpen().filter { File(dir, it).exists() })

  val project = Project()
  builder.setupModule(Module(project, context.artifact, dir))
  val runManager = RunManager.getInstance(project)
  for (i in 1..100) if (runManager.allSettings.isEmpty()) Thread.sleep(100)
  val settings = runManager.allSettings.firstOrNull() ?: return println("No run configuration")
  println("Run configuration: ${settings.name}, main class ${(settings.configuration as SpringBootApplicationRunConfigurationBase).springBootMainClass}")
}
