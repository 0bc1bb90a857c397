/*
 * Unit tests for Version and VersionRange: ordering across both suffix styles, equality of RELEASE
 * with a plain release, range bounds and their display text, and rejection of malformed text.
 */
package com.intellij.spring.boot.initializr

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class VersionTest {
  @Test
  fun ordersMilestonesCandidatesSnapshotsAndReleasesInBothForms() {
    // Each adjacent pair must ascend: M, RC, snapshot, then release within a patch, and minor 10
    // sorts numerically above minor 4.
    listOf("2.4.0.M1", "2.4.0-M2", "2.4.0.RC1", "2.4.0-RC2", "2.4.0.BUILD-SNAPSHOT", "2.4.0", "2.4.1-SNAPSHOT", "2.4.1.RELEASE", "2.10.0-M1")
      .map(Version::parse).zipWithNext { a, b -> assertTrue(a < b, "$a < $b") }
    assertEquals(Version.parse("2.4.0.RELEASE"), Version.parse("2.4.0"))
  }

  @Test
  fun matchesRangeBounds() {
    val v = Version::parse
    val halfOpen = VersionRange.parse("[3.4.0,3.5.0-M1)")
    // The RC precedes the inclusive lower bound, and 3.5.0-M1 hits the open upper bound, so both
    // fail.
    assertEquals(listOf(false, true, true, false), listOf("3.4.0-RC1", "3.4.0", "3.4.9", "3.5.0-M1").map { halfOpen.match(v(it)) })
    assertEquals(">=3.4.0 and <3.5.0-M1", halfOpen.displayText())
    val leftOpen = VersionRange.parse("(3.4.0,3.5.0]")
    // 3.5.0.RELEASE equals the inclusive upper bound 3.5.0, and the snapshot ranks just below it,
    // so both match.
    assertEquals(listOf(false, true, true, false), listOf("3.4.0", "3.5.0-SNAPSHOT", "3.5.0.RELEASE", "3.5.1").map { leftOpen.match(v(it)) })
    assertEquals(">3.4.0 and <=3.5.0", leftOpen.displayText())
    val bare = VersionRange.parse("3.4.0")
    // A bare version has no upper bound, so 4.0.0 matches, while its RC falls below it.
    assertEquals(listOf(false, true, true), listOf("3.4.0-RC1", "3.4.0", "4.0.0").map { bare.match(v(it)) })
    assertEquals(">=3.4.0", bare.displayText())
  }

  @Test
  fun rejectsTextThatIsNoVersion() {
    assertThrows<IllegalArgumentException> { Version.parse("3.5") }
    assertThrows<IllegalArgumentException> { Version.parse("3.5.0-beta") }
    // Only one bound is given, so the two-bound check fails.
    assertThrows<IllegalArgumentException> { VersionRange.parse("[3.4.0)") }
  }
}
