/*
 * Finds the classes in a module that carry the SpringBootApplication annotation, named by its
 * fully qualified name, and checks whether a class has a main method. A single instance is shared
 * through the application's service registry.
 */
package com.intellij.spring.boot.application

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.PsiMethodUtil

class SpringBootApplicationService {
  fun getSpringApplications(module: Module): List<PsiClass> =
    AnnotatedElementsSearch.searchPsiClasses("org.springframework.boot.autoconfigure.SpringBootApplication", module)

  fun hasMainMethod(psiClass: PsiClass) = PsiMethodUtil.hasMainMethod(psiClass)

  companion object {
    @JvmStatic
    fun getInstance(): SpringBootApplicationService =
      ApplicationManager.getApplication().getService(SpringBootApplicationService::class.java)
  }
}
