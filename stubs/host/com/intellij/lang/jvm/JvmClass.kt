// Stand-in for the IDE platform's JVM class model.
package com.intellij.lang.jvm

interface JvmClass {
  val qualifiedName: String?
}
