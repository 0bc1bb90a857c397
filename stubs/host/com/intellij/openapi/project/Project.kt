// Stand-in for the IDE platform's project: its services are made once and kept.
package com.intellij.openapi.project

class Project {
  private val services = HashMap<Class<*>, Any>()

  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })
}
