// Stand-in for the IDE platform's shared starter types.
package com.intellij.frameworks.starters.shared

data class StarterLanguage(val id: String, val title: String, val languageId: String)
data class StarterLanguageLevel(val id: String, val title: String, val javaVersion: String)
data class StarterProjectType(val id: String, val title: String)
data class StarterAppPackaging(val id: String, val title: String)

enum class LibraryLinkType { REFERENCE, GUIDE, WEBSITE }
data class LibraryLink(val type: LibraryLinkType, val url: String, val title: String? = null)

class PluginRecommendation(val pluginId: String, vararg val dependencyIds: String)

class CustomizedMessages {
  var frameworkVersionLabel: String? = null
  var serverUrlDialogTitle: String? = null
}
