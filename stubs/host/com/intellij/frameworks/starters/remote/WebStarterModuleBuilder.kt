// Stand-in for the IDE platform's web starter wizard API.
package com.intellij.frameworks.starters.remote

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.intellij.frameworks.starters.shared.*
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import java.io.File
import java.net.URI
import javax.swing.Icon

abstract class WebStarterModuleBuilder {
  abstract fun getBuilderId(): String
  abstract fun getPresentableName(): String
  abstract fun getDescription(): String
  abstract fun getNodeIcon(): Icon
  abstract fun getHelpId(): String
  abstract fun isReformatAfterCreation(project: Project): Boolean
  abstract fun getDefaultServerUrl(): String
  abstract fun getDefaultVersion(): String
  abstract fun isPackageNameEditable(): Boolean
  abstract fun getLanguageLevels(): List<StarterLanguageLevel>
  abstract fun getDefaultLanguageLevel(): StarterLanguageLevel
  abstract fun getProjectTypes(): List<StarterProjectType>
  abstract fun getLanguages(): List<StarterLanguage>
  abstract fun getPackagingTypes(): List<StarterAppPackaging>
  abstract fun getCustomizedMessages(): CustomizedMessages
  abstract fun getFilePathsToOpen(): List<String>
  abstract fun loadServerOptions(serverUrl: String): WebStarterServerOptions
  abstract fun getDependencyState(frameworkVersion: WebStarterFrameworkVersion, dependency: WebStarterDependency): DependencyState
  abstract fun composeGeneratorUrl(serverUrl: String, starterContext: WebStarterContext): Url
  abstract fun extractGeneratorResult(tempZipFile: File, contentEntryDir: File)
  abstract fun getPluginRecommendations(): List<PluginRecommendation>

  /**
   * This body is empty, whereas the platform's module builder sets up the module's root model in
   * setupModule.
   */
  open fun setupModule(module: Module) {}

  protected fun loadJsonData(url: String, acceptHeader: String): JsonElement {
    val connection = URI(url).toURL().openConnection()
    connection.setRequestProperty("Accept", acceptHeader)
    return connection.getInputStream().reader().use(JsonParser::parseReader)
  }
}

class WebStarterServerOptions(val frameworkVersions: List<WebStarterFrameworkVersion>,
                              val dependencies: List<WebStarterDependencyCategory>) : UserDataHolderBase()

object WebStarterSettings {
  val SERVER_PROJECT_TYPES = Key<List<StarterProjectType>>()
  val SERVER_NAME_KEY = Key<String>()
  val SERVER_GROUP_KEY = Key<String>()
  val SERVER_ARTIFACT_KEY = Key<String>()
  val SERVER_VERSION_KEY = Key<String>()
  val SERVER_PACKAGE_NAME_KEY = Key<String>()
  val SERVER_LANGUAGE_LEVELS_KEY = Key<List<StarterLanguageLevel>>()
  val SERVER_LANGUAGE_LEVEL_KEY = Key<StarterLanguageLevel>()
}

class WebStarterContext {
  var group = ""
  var artifact = ""
  var name = ""
  var version = ""
  var packageName = ""
  lateinit var language: StarterLanguage
  var projectType: StarterProjectType? = null
  var frameworkVersion: WebStarterFrameworkVersion? = null
  var languageLevel: StarterLanguageLevel? = null
  var packaging: StarterAppPackaging? = null
  val dependencies = mutableSetOf<WebStarterDependency>()
}

open class WebStarterFrameworkVersion(val id: String, val title: String, val isDefault: Boolean)

open class WebStarterDependency(val id: String, val title: String, val description: String?,
                                val links: List<LibraryLink>, val isDefault: Boolean)

class WebStarterDependencyCategory(val title: String, val dependencies: List<WebStarterDependency>)

sealed class DependencyState
object DependencyAvailable : DependencyState()
class DependencyUnavailable(val message: String, val hint: String) : DependencyState()
