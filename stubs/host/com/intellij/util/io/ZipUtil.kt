// Stand-in for the IDE platform's zip helper.
package com.intellij.util.io

import java.io.File
import java.io.FilenameFilter
import java.util.zip.ZipFile

object ZipUtil {
  fun extract(zip: File, outputDir: File, filter: FilenameFilter?) {
    ZipFile(zip).use { zipFile ->
      for (entry in zipFile.entries()) {
        val file = File(outputDir, entry.name)
        if (filter != null && !filter.accept(file.parentFile, file.name)) continue
        if (entry.isDirectory) file.mkdirs()
        else {
          file.parentFile.mkdirs()
          zipFile.getInputStream(entry).use { input -> file.outputStream().use(input::copyTo) }
        }
      }
    }
  }
}
