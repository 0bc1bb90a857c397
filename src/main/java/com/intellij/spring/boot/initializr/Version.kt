/*
 * Parses Spring Boot version text and version ranges, and tests a version against a range.
 * Version.parse reduces text to five numbers: major, minor, patch, a qualifier rank and the
 * qualifier's number. Both ordering and equality compare these numbers, while toString keeps the
 * trimmed text. VersionRange.parse builds its bounds with Version.parse, and match compares a
 * version with the lower bound, then with the upper one.
 */
package com.intellij.spring.boot.initializr

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A Spring Boot version as servers send it: `3.5.0-M1`, `3.5.0-RC2`, `3.5.0-SNAPSHOT`, `3.5.0`, or the older
 * `2.4.0.M1`, `2.4.0.RC1`, `2.4.0.BUILD-SNAPSHOT`, `2.4.0.RELEASE`. Milestones < release candidates < snapshots < release.
 */
class Version private constructor(private val text: String, private val parts: List<Int>) : Comparable<Version> {
  /**
   * Returns the first nonzero pairwise difference. For example, 2.4.0-RC2 is [2,4,0,1,2] and 2.4.0
   * is [2,4,0,3,0], so rank 1 < 3 decides.
   */
  override fun compareTo(other: Version) = parts.zip(other.parts).map { (a, b) -> a.compareTo(b) }.firstOrNull { it != 0 } ?: 0
  /**
   * 2.4.0.RELEASE equals 2.4.0 because both are [2,4,0,3,0].
   */
  override fun equals(other: Any?) = other is Version && parts == other.parts
  override fun hashCode() = parts.hashCode()
  override fun toString() = text

  companion object {
    private val PATTERN = Regex("""(\d+)\.(\d+)\.(\d+)(?:[.-](?:(M|RC)(\d+)|(SNAPSHOT|BUILD-SNAPSHOT)|RELEASE))?""")

    fun parse(text: String): Version {
      val match = PATTERN.matchEntire(text.trim()) ?: throw IllegalArgumentException("Not a version: $text")
      // Optional groups that took no part in the match come back as empty strings.
      val (major, minor, patch, preRelease, number, snapshot) = match.destructured
      // M ranks 0, RC 1, either snapshot 2, and no qualifier or RELEASE 3.
      val rank = when {
        preRelease == "M" -> 0
        preRelease == "RC" -> 1
        snapshot.isNotEmpty() -> 2
        else -> 3
      }
      // An absent qualifier number counts as 0, so 3.5.0-M1 gives [3,5,0,0,1].
      return Version(text.trim(), listOf(major.toInt(), minor.toInt(), patch.toInt(), rank, number.toIntOrNull() ?: 0))
    }
  }
}

/** A range such as `[3.4.0,3.5.0-M1)`, or a bare version meaning that version or later. */
class VersionRange private constructor(private val lower: Version, private val lowerInclusive: Boolean,
                                       private val upper: Version?, private val upperInclusive: Boolean) {
  fun match(version: Version): Boolean {
    val low = version.compareTo(lower)
    if (low < 0 || low == 0 && !lowerInclusive) return false
    val high = upper?.let { version.compareTo(it) } ?: return true
    return high < 0 || high == 0 && upperInclusive
  }

  fun displayText() = (if (lowerInclusive) ">=" else ">") + lower +
                      (upper?.let { (if (upperInclusive) " and <=" else " and <") + it } ?: "")

  companion object {
    fun parse(text: String): VersionRange {
      val range = text.trim()
      if (!range.startsWith("[") && !range.startsWith("(")) return VersionRange(Version.parse(range), true, null, false)
      val bounds = range.substring(1, range.length - 1).split(',')
      // Fails with IllegalArgumentException unless there are exactly two bounds and a closing
      // bracket, so [3.4.0) is rejected.
      require(bounds.size == 2 && (range.endsWith("]") || range.endsWith(")"))) { "Not a version range: $text" }
      return VersionRange(Version.parse(bounds[0]), range.startsWith("["), Version.parse(bounds[1]), range.endsWith("]"))
    }
  }
}

/** The member, or null when it is absent or JSON null. */
internal fun JsonObject.getNullable(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }
