// Stand-in for the IDE platform's PSI method helpers.
package com.intellij.psi.util

import com.intellij.psi.PsiClass

object PsiMethodUtil {
  fun hasMainMethod(psiClass: PsiClass) =
    psiClass.declaration.getMethodsBySignature("main", "String[]").any { it.isPublic && it.isStatic && it.type.isVoidType }
}
