// Stand-in for a Spring Initializr server: serves the metadata and generates projects.
package initializr;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class InitializrServer {
  public static void main(String[] args) {
    SpringApplication.run(InitializrServer.class, args);
  }
}
