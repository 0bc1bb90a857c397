/*
 * Drives a project wizard backed by a Spring Initializr server. It downloads the server's metadata
 * JSON and turns it into Boot versions, dependency categories and default field values, then
 * builds a starter.zip request URL from the user's choices and unpacks the result.
 * loadServerOptions runs first on a background thread and hands the JSON to parseOptionsJson and
 * its helpers. The SpringBootVersion and SpringBootDependency objects built there carry a parsed
 * version and version range; getDependencyState casts back to them, so the versions and
 * dependencies it receives must come from this builder's parsing. After generation, setupModule
 * adds a run configuration for the new module.
 */
package com.intellij.spring.boot.initializr

import com.google.gson.JsonObject
import com.intellij.frameworks.starters.remote.DependencyAvailable
import com.intellij.frameworks.starters.remote.DependencyState
import com.intellij.frameworks.starters.remote.DependencyUnavailable
import com.intellij.frameworks.starters.remote.WebStarterContext
import com.intellij.frameworks.starters.remote.WebStarterDependency
import com.intellij.frameworks.starters.remote.WebStarterDependencyCategory
import com.intellij.frameworks.starters.remote.WebStarterFrameworkVersion
import com.intellij.frameworks.starters.remote.WebStarterModuleBuilder
import com.intellij.frameworks.starters.remote.WebStarterServerOptions
import com.intellij.frameworks.starters.remote.WebStarterSettings
import com.intellij.frameworks.starters.shared.CustomizedMessages
import com.intellij.frameworks.starters.shared.LibraryLink
import com.intellij.frameworks.starters.shared.LibraryLinkType
import com.intellij.frameworks.starters.shared.PluginRecommendation
import com.intellij.frameworks.starters.shared.StarterAppPackaging
import com.intellij.frameworks.starters.shared.StarterLanguage
import com.intellij.frameworks.starters.shared.StarterLanguageLevel
import com.intellij.frameworks.starters.shared.StarterProjectType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.spring.boot.SpringBootApiBundle
import com.intellij.spring.boot.options.SpringBootSettings
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.io.ZipUtil
import icons.SpringBootApiIcons
import java.io.File

internal class SpringInitializrModuleBuilder : WebStarterModuleBuilder() {
  override fun getBuilderId() = "SpringInitializr"
  override fun getPresentableName() = "Spring Initializr"

  /**
   * Whether the generated code is reformatted is read from the per-project Spring Boot settings,
   * not fixed here.
   */
  override fun isReformatAfterCreation(project: Project) = SpringBootSettings.getInstance(project).isReformatAfterCreation

  override fun getDefaultServerUrl() = "https://start.spring.io"
  override fun getDescription() = SpringBootApiBundle.message("description.for.spring.initializr.project.starter")
  override fun getDefaultVersion() = "0.0.1-SNAPSHOT"

  override fun getNodeIcon() = SpringBootApiIcons.SpringBoot
  override fun getHelpId() = "reference.spring.boot"
  override fun isPackageNameEditable() = true

  /**
   * Entries are listed newest first. Every entry repeats its id in all three arguments except 1.8,
   * whose second argument is "8".
   */
  override fun getLanguageLevels(): List<StarterLanguageLevel> {
    return listOf(
      StarterLanguageLevel("15", "15", "15"),
      StarterLanguageLevel("11", "11", "11"),
      StarterLanguageLevel("1.8", "8", "1.8")
    )
  }

  /**
   * A new instance equal in values to the middle entry of getLanguageLevels.
   */
  override fun getDefaultLanguageLevel() = StarterLanguageLevel("11", "11", "11")

  /**
   * These ids are sent unchanged as the "type" parameter in composeGeneratorUrl, so they must
   * match ids the server accepts.
   */
  override fun getProjectTypes(): List<StarterProjectType> = listOf(
    StarterProjectType("maven-project", "Maven"),
    StarterProjectType("gradle-project", "Gradle")
  )

  override fun getLanguages() = listOf(StarterLanguage("java", "Java", "JAVA"),
                                       StarterLanguage("kotlin", "Kotlin", "kotlin"),
                                       StarterLanguage("groovy", "Groovy", "Groovy"))

  override fun getPackagingTypes(): List<StarterAppPackaging> {
    return listOf(StarterAppPackaging("jar", "Jar"),
                  StarterAppPackaging("war", "War"))
  }

  /**
   * Only these two labels are replaced; every other message keeps whatever CustomizedMessages
   * starts with.
   */
  override fun getCustomizedMessages(): CustomizedMessages =
    CustomizedMessages().apply {
      frameworkVersionLabel = SpringBootApiBundle.message("label.spring.boot.version")
      serverUrlDialogTitle = SpringBootApiBundle.message("label.spring.initializr.url")
    }

  /**
   * HELP.md is the one path returned, so it is the only file listed for opening after generation.
   */
  override fun getFilePathsToOpen(): List<String> = listOf("HELP.md")

  @RequiresBackgroundThread
  override fun loadServerOptions(serverUrl: String): WebStarterServerOptions {
    // Media types with quality weights: the v2.2 metadata schema is preferred, and v2.1 is
    // accepted at the lower weight q=0.9.
    val acceptedSchemaVersions = "application/vnd.initializr.v2.2+json,application/vnd.initializr.v2.1+json;q=0.9"
    // Gson's asJsonObject throws if the response root is not a JSON object, so a malformed reply
    // fails here before any parsing.
    val json = loadJsonData(serverUrl, acceptedSchemaVersions).asJsonObject
    return parseOptionsJson(json)
  }

  private fun parseOptionsJson(json: JsonObject): WebStarterServerOptions {
    val dependencies = parseDependencies(json)
    val frameworkVersions = parseFrameworkVersions(json)

    // Server defaults go into user data on the options object. Any of them may be null when the
    // metadata lacks that property or its "default" field.
    return WebStarterServerOptions(frameworkVersions, dependencies).also { result ->
      result.putUserData(WebStarterSettings.SERVER_PROJECT_TYPES, parseProjectTypes(json))
      result.putUserData(WebStarterSettings.SERVER_NAME_KEY, getDefaultPropertyValue(json, "name"))
      result.putUserData(WebStarterSettings.SERVER_GROUP_KEY, getDefaultPropertyValue(json, "groupId"))
      result.putUserData(WebStarterSettings.SERVER_ARTIFACT_KEY, getDefaultPropertyValue(json, "artifactId"))
      result.putUserData(WebStarterSettings.SERVER_VERSION_KEY, getDefaultPropertyValue(json, "version"))
      result.putUserData(WebStarterSettings.SERVER_PACKAGE_NAME_KEY, getDefaultPropertyValue(json, "packageName"))
      result.putUserData(WebStarterSettings.SERVER_LANGUAGE_LEVELS_KEY, parseLanguageLevels(json))
      // A server default such as "17" becomes StarterLanguageLevel("17", "17", "17"); a missing
      // default stores null.
      result.putUserData(WebStarterSettings.SERVER_LANGUAGE_LEVEL_KEY, getDefaultPropertyValue(json, "javaVersion")?.let {
        StarterLanguageLevel(it, it, it)
      })
    }
  }

  /**
   * A missing "type" node or "values" array gives an empty list. A missing "name" falls back to
   * the id, and a trailing " Project" is stripped, so "Maven Project" becomes "Maven". The
   * "maven-build" and "gradle-build" entries are dropped.
   */
  private fun parseProjectTypes(json: JsonObject): List<StarterProjectType> {
    val typeNode = json.getAsJsonObject("type") ?: return emptyList()
    val values = typeNode.getAsJsonArray("values") ?: return emptyList()
    return values
      .map { it.asJsonObject }
      .map { StarterProjectType(it.get("id").asString, (it.get("name")?.asString ?: it.get("id").asString).removeSuffix(" Project")) }
      .filter { it.id != "maven-build" && it.id != "gradle-build" }
  }

  /**
   * Follows the same pattern as parseProjectTypes. The display name falls back to the id, and the
   * id is used for both the first and third arguments.
   */
  private fun parseLanguageLevels(json: JsonObject): List<StarterLanguageLevel> {
    val javaVersionNode = json.getAsJsonObject("javaVersion") ?: return emptyList()
    val values = javaVersionNode.getAsJsonArray("values") ?: return emptyList()
    return values
      .map { it.asJsonObject }
      .map { StarterLanguageLevel(it.get("id").asString, it.get("name")?.asString ?: it.get("id").asString, it.get("id").asString) }
  }

  private fun parseFrameworkVersions(json: JsonObject): List<WebStarterFrameworkVersion> {
    val bootVersionNode = json.getAsJsonObject("bootVersion") ?: return emptyList()
    val values = bootVersionNode.getAsJsonArray("values") ?: return emptyList()
    // Only the entry whose id equals this string is flagged as default; if the server gives no
    // default, no version is flagged.
    val defaultVersion = bootVersionNode.getNullable("default")?.asString
    return values
      .map { it.asJsonObject }
      .map {
        // The id is parsed into a Version and kept on the object so getDependencyState can compare
        // it against dependency ranges.
        SpringBootVersion(it.get("id").asString, it.get("name")?.asString ?: it.get("id").asString,
                          Version.parse(it.get("id").asString), defaultVersion == it.get("id").asString)
      }
  }

  private fun parseDependencies(json: JsonObject): List<WebStarterDependencyCategory> {
    // Each group in dependencies.values becomes one category, and each group's own "values" array
    // becomes its dependencies. A missing level at either depth yields an empty list instead of an
    // error.
    return json.getNullable("dependencies")?.asJsonObject?.getNullable("values")?.asJsonArray?.map {
      val groupJson = it.asJsonObject
      val dependencies = groupJson.getNullable("values")?.asJsonArray?.map { depJson ->
        val depObj = depJson.asJsonObject
        // A missing id or name becomes an empty string, so a dependency is still created rather
        // than the whole parse failing.
        val id = depObj["id"]?.asString ?: ""
        val title = depObj["name"]?.asString ?: ""
        val description = depObj.getNullable("description")?.asString
        val links = mutableListOf<LibraryLink>()
        // The link key chooses the type: "reference" and "guide" map to their own types, and any
        // other key counts as a website link.
        depObj.getNullable("_links")?.asJsonObject?.entrySet()?.forEach { entry ->
          val type: LibraryLinkType = when (entry.key) {
            "reference" -> LibraryLinkType.REFERENCE
            "guide" -> LibraryLinkType.GUIDE
            else -> LibraryLinkType.WEBSITE
          }
          // A link is either one object with an href or an array of objects that may also carry a
          // title. A missing href becomes an empty URL, and other JSON shapes are ignored.
          if (entry.value.isJsonObject) {
            val url = entry.value.asJsonObject.getNullable("href")?.asString ?: ""
            links.add(LibraryLink(type, url))
          }
          else if (entry.value.isJsonArray) {
            entry.value.asJsonArray.forEach { elem ->
              val name = elem.asJsonObject.getNullable("title")?.asString
              val url = elem.asJsonObject.getNullable("href")?.asString ?: ""
              links.add(LibraryLink(type, url, name))
            }
          }
        }
        // A missing versionRange stays null, which getDependencyState treats as available for
        // every Boot version.
        val versionRange = depObj["versionRange"]?.asString?.let { VersionRange.parse(it) }
        SpringBootDependency(id, title, description, links, versionRange)
      }
      WebStarterDependencyCategory(groupJson.getNullable("name")?.asString ?: "", dependencies ?: emptyList())
    } ?: emptyList()
  }

  /**
   * Reads json[propertyName].default, giving null when either level is missing.
   */
  private fun getDefaultPropertyValue(json: JsonObject, propertyName: String): String? =
    json[propertyName]?.asJsonObject?.getNullable("default")?.asString

  /**
   * Adds the parsed Version to the base framework version so range matching does not reparse the
   * id.
   */
  private class SpringBootVersion(id: String, title: String, val version: Version, isDefault: Boolean) :
    WebStarterFrameworkVersion(id, title, isDefault)

  /**
   * Keeps the parsed range, or null when the server imposes none, next to the base dependency
   * data.
   */
  private class SpringBootDependency(id: String, title: String, description: String? = null, links: List<LibraryLink> = emptyList(),
                                     val versionRange: VersionRange?) :
    WebStarterDependency(id, title, description, links, false)

  override fun getDependencyState(frameworkVersion: WebStarterFrameworkVersion,
                                  dependency: WebStarterDependency): DependencyState {
    /**
     * Both casts throw ClassCastException for objects not created by this builder's parsing. A
     * dependency without a range is reported as available at once.
     */
    val versionRange = (dependency as SpringBootDependency).versionRange ?: return DependencyAvailable
    val version = (frameworkVersion as SpringBootVersion).version
    /**
     * When the selected Boot version falls outside the range, the state is unavailable and carries
     * the range's display text, both inside the localized message and on its own.
     */
    return if (versionRange.match(version)) DependencyAvailable
    else DependencyUnavailable(SpringBootApiBundle.message("message.requires.specific.spring.boot.version", versionRange.displayText()),
                               versionRange.displayText())
  }

  /**
   * The `!!` lines require project type, Boot version, language level and packaging to be chosen
   * before this is called, otherwise a NullPointerException is thrown.
   */
  override fun composeGeneratorUrl(serverUrl: String, starterContext: WebStarterContext): Url {
    val projectType = starterContext.projectType!!
    val bootVersion = starterContext.frameworkVersion!!
    val javaVersion = starterContext.languageLevel!!
    val packaging = starterContext.packaging!!
    val params = mapOf(
      "type" to projectType.id,
      "bootVersion" to bootVersion.id,
      "groupId" to starterContext.group,
      "artifactId" to starterContext.artifact,
      "name" to starterContext.name,
      "version" to starterContext.version,
      "language" to starterContext.language.id,
      "packageName" to starterContext.packageName,
      "javaVersion" to javaVersion.id,
      "packaging" to packaging.id,
      "description" to "")
    return Urls.newFromEncoded(serverUrl.removeSuffix("/") + "/starter.zip").addParameters(params).let { url ->
      starterContext.dependencies.fold(url) { acc, dependency ->
        acc.addParameters(mapOf("dependencies" to dependency.id))
      }
    }
  }

  @RequiresBackgroundThread
  override fun extractGeneratorResult(tempZipFile: File, contentEntryDir: File) {
    // The whole downloaded archive is extracted straight into the content entry directory, with
    // null passed as the filter argument.
    ZipUtil.extract(tempZipFile, contentEntryDir, null)
  }

  override fun setupModule(module: Module) {
    // Base setup runs first, so the run configuration is created for a module that is already
    // configured.
    super.setupModule(module)
    SpringInitializrRunConfigurationService.getInstance(module.project).createRunConfiguration(module)
  }

  /**
   * Each recommendation pairs a plugin id with the dependency ids it relates to. Some dependency
   * ids, such as "kafka" and "activemq", appear under more than one plugin, so one selection can
   * match several recommendations.
   */
  override fun getPluginRecommendations(): List<PluginRecommendation> {
    return listOf( // @formatter:off
      PluginRecommendation("com.intellij.aop", "aop"),
      PluginRecommendation("com.intellij.spring.security", "security"),
      PluginRecommendation("com.intellij.spring.mvc", "web", "webflux", "data-rest"),
      PluginRecommendation("com.intellij.spring.batch", "batch"),
      PluginRecommendation("com.intellij.spring.data", "data-jpa"),
      PluginRecommendation("com.intellij.spring.integration", "integration", "cloud-stream"),
      PluginRecommendation("com.intellij.spring.websocket", "websocket"),
      PluginRecommendation("com.intellij.spring.messaging", "activemq", "artemis", "amqp", "kafka", "kafka-streams"),
      PluginRecommendation("com.intellij.thymeleaf", "thymeleaf"),
      PluginRecommendation("com.intellij.velocity", "velocity"),
      PluginRecommendation("com.intellij.freemarker", "freemarker"),
      PluginRecommendation("org.intellij.groovy", "groovy-templates"),
      PluginRecommendation("org.example.handlebars", "mustache"),
      PluginRecommendation("Lombook Plugin", "lombok"),
      PluginRecommendation("org.example.flyway.migration.creator", "flyway"),
      PluginRecommendation("org.apache.camel", "camel"),
      PluginRecommendation("jms-messenger", "activemq", "artemis", "hornetq", "kafka", "kafka-streams"),
      PluginRecommendation("com.neueda4j.intellij.plugin.cypher", "data-neo4j"),
      PluginRecommendation("com.google.gct.core", "cloud-gcp", "cloud-gcp-pubsub", "cloud-gcp-storage")
    )
  }
}
