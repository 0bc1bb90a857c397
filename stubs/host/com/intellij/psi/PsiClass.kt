// Stand-in for the IDE platform's PSI class: a Java class parsed by JavaParser.
package com.intellij.psi

import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.intellij.lang.jvm.JvmClass

class PsiClass(val declaration: ClassOrInterfaceDeclaration) : JvmClass {
  override val qualifiedName: String? get() = declaration.fullyQualifiedName.orElse(null)
}
