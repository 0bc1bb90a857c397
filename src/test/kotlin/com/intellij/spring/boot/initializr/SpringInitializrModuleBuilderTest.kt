/*
 * Tests the Spring Initializr module builder: parsing the server's metadata into options,
 * dependency availability by Boot version, composing the generator URL, and extracting the
 * downloaded zip. loadOptions serves a fixed metadata document from a local HTTP server, lets the
 * builder fetch it, and records the Accept header the builder sent. Each options test starts and
 * stops its own server. The generation test needs no server at all, since it builds its zip by
 * hand.
 */
package com.intellij.spring.boot.initializr

import com.intellij.frameworks.starters.remote.DependencyAvailable
import com.intellij.frameworks.starters.remote.DependencyUnavailable
import com.intellij.frameworks.starters.remote.WebStarterContext
import com.intellij.frameworks.starters.remote.WebStarterDependency
import com.intellij.frameworks.starters.remote.WebStarterFrameworkVersion
import com.intellij.frameworks.starters.remote.WebStarterServerOptions
import com.intellij.frameworks.starters.remote.WebStarterSettings
import com.intellij.frameworks.starters.shared.*
import com.intellij.spring.boot.SpringBootApiBundle
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SpringInitializrModuleBuilderTest {
  private val builder = SpringInitializrModuleBuilder()

  /**
   * The metadata is built to reach edge cases: a second Boot version in the older .RELEASE form
   * with no name, one dependency with reference and guide links, one with a version range, a Maven
   * POM type the test expects to be dropped, and a JSON null default artifactId.
   */
  private val metadata = """{
    "bootVersion": {"default": "3.5.0", "values": [{"id": "3.5.0", "name": "3.5.0"}, {"id": "3.4.1.RELEASE"}]},
    "dependencies": {"values": [
      {"name": "Web", "values": [
        {"id": "web", "name": "Spring Web", "_links": {"reference": {"href": "https://r"}, "guide": [{"href": "https://g1", "title": "G1"}, {"href": "https://g2", "title": "G2"}]}},
        {"id": "jersey", "name": "Jersey", "versionRange": "[3.4.0,3.5.0-M1)"}]},
      {"name": "SQL", "values": [{"id": "data-jpa", "name": "Spring Data JPA"}]}]},
    "type": {"values": [{"id": "maven-project", "name": "Maven Project"}, {"id": "maven-build", "name": "Maven POM"}, {"id": "gradle-project", "name": "Gradle Project"}]},
    "javaVersion": {"default": "17", "values": [{"id": "17"}, {"id": "21"}]},
    "groupId": {"default": "com.example"},
    "artifactId": {"default": null}
  }"""

  private fun loadOptions(): Pair<String?, WebStarterServerOptions> {
    var accept: String? = null
    // Port 0 lets the system pick any free port, which is read back from server.address when the
    // URL is built.
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.createContext("/") { exchange ->
      accept = exchange.requestHeaders.getFirst("Accept")
      val body = metadata.toByteArray()
      // The length given is the byte count. The metadata is plain ASCII, so bytes and characters
      // agree.
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    try {
      val options = builder.loadServerOptions("http://localhost:${server.address.port}")
      return accept to options
    }
    finally {
      // Runs even when loadServerOptions throws, so no server is left listening after a failure.
      server.stop(0)
    }
  }

  @Test
  fun loadsServerOptions() {
    val (accept, options) = loadOptions()
    // The 2.2 metadata format is asked for first, with 2.1 accepted at lower preference.
    assertEquals("application/vnd.initializr.v2.2+json,application/vnd.initializr.v2.1+json;q=0.9", accept)
    // Only the id matching bootVersion.default is marked default, and the title falls back to the
    // id when name is missing, as for 3.4.1.RELEASE.
    assertEquals(listOf("3.5.0" to true, "3.4.1.RELEASE" to false), options.frameworkVersions.map { it.title to it.isDefault })
    val (web, jersey) = options.dependencies[0].dependencies
    // The reference link comes first with no title, then each guide in the order given, with its
    // title.
    assertEquals(listOf(LibraryLink(LibraryLinkType.REFERENCE, "https://r"), LibraryLink(LibraryLinkType.GUIDE, "https://g1", "G1"),
                        LibraryLink(LibraryLinkType.GUIDE, "https://g2", "G2")), web.links)
    assertEquals(listOf("Web", "SQL"), options.dependencies.map { it.title })
    assertEquals("Jersey", jersey.title)
    // The Maven POM type is dropped, and the server's names Maven Project and Gradle Project are
    // shortened.
    assertEquals(listOf(StarterProjectType("maven-project", "Maven"), StarterProjectType("gradle-project", "Gradle")),
                 options.getUserData(WebStarterSettings.SERVER_PROJECT_TYPES))
    assertEquals(listOf("17", "21"), options.getUserData(WebStarterSettings.SERVER_LANGUAGE_LEVELS_KEY)!!.map { it.id })
    // The javaVersion default becomes the selected level, with 17 as its id, title and Java
    // version.
    assertEquals(StarterLanguageLevel("17", "17", "17"), options.getUserData(WebStarterSettings.SERVER_LANGUAGE_LEVEL_KEY))
    assertEquals("com.example", options.getUserData(WebStarterSettings.SERVER_GROUP_KEY))
    // A JSON null default and an absent name field both leave the user data unset.
    assertNull(options.getUserData(WebStarterSettings.SERVER_ARTIFACT_KEY))
    assertNull(options.getUserData(WebStarterSettings.SERVER_NAME_KEY))
  }

  @Test
  fun dependencyStateFollowsTheVersionRange() {
    val options = loadOptions().second
    val (latest, older) = options.frameworkVersions
    val (web, jersey) = options.dependencies[0].dependencies
    // Jersey's range [3.4.0,3.5.0-M1) excludes the default 3.5.0. The cast fails the test if any
    // other state comes back.
    val state = builder.getDependencyState(latest, jersey) as DependencyUnavailable
    // The message embeds the range's display text, which also serves as the hint.
    assertEquals(SpringBootApiBundle.message("message.requires.specific.spring.boot.version", ">=3.4.0 and <3.5.0-M1"), state.message)
    assertEquals(">=3.4.0 and <3.5.0-M1", state.hint)
    // 3.4.1.RELEASE lies inside Jersey's range, and assertSame works because DependencyAvailable
    // is a single object.
    assertSame(DependencyAvailable, builder.getDependencyState(older, jersey))
    // A dependency without a versionRange is available for any version.
    assertSame(DependencyAvailable, builder.getDependencyState(latest, web))
  }

  @Test
  fun generatesTheProject(@TempDir dir: File) {
    val context = WebStarterContext().apply {
      projectType = StarterProjectType("maven-project", "Maven")
      frameworkVersion = WebStarterFrameworkVersion("3.5.0", "3.5.0", true)
      languageLevel = StarterLanguageLevel("17", "17", "17")
      packaging = StarterAppPackaging("jar", "Jar")
      language = StarterLanguage("java", "Java", "JAVA")
      group = "com.example"
      artifact = "demo"
      name = "My App"
      version = "0.0.1-SNAPSHOT"
      packageName = "com.example.demo"
      dependencies += WebStarterDependency("web", "Web", null, emptyList(), false)
      dependencies += WebStarterDependency("data-jpa", "JPA", null, emptyList(), false)
    }
    // Parameters come in a fixed order. The space in My App is encoded as +, the empty description
    // is still sent, and each dependency repeats the dependencies parameter with its id, not its
    // title, in the order the context's set received them.
    assertEquals("http://localhost/starter.zip?type=maven-project&bootVersion=3.5.0&groupId=com.example&artifactId=demo&name=My+App" +
                 "&version=0.0.1-SNAPSHOT&language=java&packageName=com.example.demo&javaVersion=17&packaging=jar&description=" +
                 "&dependencies=web&dependencies=data-jpa", builder.composeGeneratorUrl("http://localhost/", context).toString())

    // A zip with one nested entry is written here, so extraction can be checked without a
    // download.
    val zip = File(dir, "starter.zip")
    ZipOutputStream(zip.outputStream()).use {
      it.putNextEntry(ZipEntry("src/main/App.java"))
      it.write("class App {}".toByteArray())
    }
    builder.extractGeneratorResult(zip, File(dir, "demo"))
    // Extraction recreates the entry's folders under the target folder.
    assertEquals("class App {}", File(dir, "demo/src/main/App.java").readText())
  }
}
