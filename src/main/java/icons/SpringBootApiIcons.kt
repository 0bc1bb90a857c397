/*
 * Holds one icon, loaded once from /icons/springBoot.png on the classpath.
 */
package icons

import javax.swing.Icon
import javax.swing.ImageIcon

object SpringBootApiIcons {
  val SpringBoot: Icon = ImageIcon(SpringBootApiIcons::class.java.getResource("/icons/springBoot.png"))
}
