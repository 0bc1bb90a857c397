// Stand-in for the IDE platform's application, its services and non-blocking read actions.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class Application {
  private val services = HashMap<Class<*>, Any>()

  fun isUnitTestMode() = java.lang.Boolean.getBoolean("idea.is.unit.test")

  /**
   * Builds any requested class, while the IDE returns null for unregistered services.
   */
  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication() = application
}

/** Indexing never runs here, so smart mode is immediate; expiry and coalescing are left to the executor. */
class NonBlockingReadAction(private val task: Runnable) {
  fun inSmartMode(project: Project) = this
  fun expireWith(parentDisposable: Disposable) = this
  fun coalesceBy(vararg equality: Any) = this
  fun submit(executor: Executor): CompletableFuture<Void> = CompletableFuture.runAsync(task, executor)
}

object ReadAction {
  @JvmStatic
  fun nonBlocking(task: Runnable) = NonBlockingReadAction(task)
}
