// Stand-in for the IDE platform's annotation search: parses the Java sources in a module's folder.
package com.intellij.psi.search.searches

import com.github.javaparser.StaticJavaParser
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

object AnnotatedElementsSearch {
  fun searchPsiClasses(annotationFqn: String, module: Module): List<PsiClass> {
    val packageName = annotationFqn.substringBeforeLast('.')
    return module.moduleDir.walk().filter { it.extension == "java" }.flatMap { file ->
      val unit = StaticJavaParser.parse(file)
      // Annotation names are matched as text against the imports, whereas the platform resolves
      // each annotation reference.
      val imported = unit.imports.any { it.nameAsString == annotationFqn || it.isAsterisk && it.nameAsString == packageName }
      unit.findAll(ClassOrInterfaceDeclaration::class.java).filter { declaration ->
        declaration.annotations.any { it.nameAsString == annotationFqn || imported && it.nameAsString == annotationFqn.substringAfterLast('.') }
      }.map(::PsiClass)
    }.toList()
  }
}
