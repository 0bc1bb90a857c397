// Stand-in for the IDE platform's module: a folder in a project, and the modules it depends on.
package com.intellij.openapi.module

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.io.File

class Module(val project: Project, val name: String, val moduleDir: File, val dependencies: List<Module> = emptyList()) : Disposable {
  override fun dispose() {}
}

object ModuleUtilCore {
  @JvmStatic
  fun collectModulesDependsOn(module: Module, result: MutableSet<Module>) {
    for (dependency in module.dependencies) {
      if (result.add(dependency)) collectModulesDependsOn(dependency, result)
    }
  }
}
