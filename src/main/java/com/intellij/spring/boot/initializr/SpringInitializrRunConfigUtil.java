/*
 * Adds a Spring Boot run configuration for a module once its one Spring Boot application class is
 * known. In unit test mode the work runs at once on the calling thread; otherwise it is scheduled
 * as a non-blocking read action on the given executor that waits for indexing to finish. The
 * scheduled work expires when the executor's disposable or the module is disposed, and pending
 * requests for the same module are merged into one. The work looks up the module's application
 * classes and needs exactly one with a main method. It skips the class if a matching configuration
 * already exists, and otherwise registers a new one with the project's RunManager.
 */
package com.intellij.spring.boot.initializr;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.lang.jvm.JvmClass;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.psi.PsiClass;
import com.intellij.spring.boot.application.SpringBootApplicationService;
import com.intellij.spring.boot.run.SpringBootApplicationConfigurationTypeBase;
import com.intellij.spring.boot.run.SpringBootApplicationRunConfigurationBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SpringInitializrRunConfigUtil {

  private static final Logger LOG = Logger.getInstance(SpringInitializrRunConfigUtil.class);

  static void createRunConfiguration(@NotNull Executor executorService,
                                     @NotNull Module module,
                                     @NotNull Disposable executorDisposable) {
    // Tests bypass the executor, the smart-mode wait and the expiry checks, so the configuration
    // exists as soon as this call returns.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      createSpringBootRunConfiguration(SpringBootApplicationConfigurationTypeBase.getInstance(), module);
      return;
    }

    ReadAction.nonBlocking(() -> createSpringBootRunConfiguration(SpringBootApplicationConfigurationTypeBase.getInstance(), module))
      .inSmartMode(module.getProject())
      .expireWith(executorDisposable)
      .expireWith(module)
      .coalesceBy(SpringInitializrRunConfigUtil.class, module)
      .submit(executorService);
  }

  private static void createSpringBootRunConfiguration(@NotNull SpringBootApplicationConfigurationTypeBase springBootType, @NotNull Module module) {
    List<PsiClass> applications = SpringBootApplicationService.getInstance().getSpringApplications(module);
    // Zero classes or several classes give no configuration, because there is no single main class
    // to pick.
    if (applications.size() != 1) return;

    PsiClass springBootApp = applications.get(0);

    if (!SpringBootApplicationService.getInstance().hasMainMethod(springBootApp) || springBootApp == null) return;
    if (hasSpringBootRunConfiguration(springBootApp, springBootType, module)) return;

    createSpringBootRunConfiguration(springBootApp.getQualifiedName(), springBootType, module);
  }

  private static void createSpringBootRunConfiguration(@Nullable String springBootApp,
                                                       @NotNull SpringBootApplicationConfigurationTypeBase springBootType,
                                                       @NotNull Module module) {
    if (springBootApp == null) return;

    try {
      RunManager runManager = RunManager.getInstance(module.getProject());
      // The empty name is set only for creation and is replaced below by the name the
      // configuration suggests from its main class.
      RunnerAndConfigurationSettings settings = runManager.createConfiguration("", springBootType.getDefaultConfigurationFactory());
      SpringBootApplicationRunConfigurationBase newRunConfig = (SpringBootApplicationRunConfigurationBase)settings.getConfiguration();
      newRunConfig.setModule(module);
      newRunConfig.setSpringBootMainClass(springBootApp);
      settings.setName(newRunConfig.suggestedName());
      // If another configuration already uses the suggested name, this gives the new one a
      // distinct name before it is added.
      runManager.setUniqueNameIfNeeded(settings);
      runManager.addConfiguration(settings);
      // The new configuration becomes the selected one only when it is the project's sole
      // configuration, so an existing selection is kept.
      if (runManager.getAllSettings().size() == 1) {
        runManager.setSelectedConfiguration(settings);
      }
    }
    catch (ProcessCanceledException e) {
      // Cancellation must propagate so the read action can be restarted or dropped, instead of
      // being logged as an error.
      throw e;
    }
    catch (Throwable t) {
      // Any other failure is logged and swallowed, so the caller never sees an exception from this
      // step.
      LOG.error("Error creating Spring Boot run configuration for " + springBootApp, t);
    }
  }

  /**
   * A configuration counts only if its main class has the same qualified name and it is bound to
   * this module or to a module this one depends on. Example: if module app depends on core, a
   * configuration for the same class bound to core counts as existing for app.
   */
  private static boolean hasSpringBootRunConfiguration(@NotNull JvmClass applicationClass,
                                                       @NotNull ConfigurationType springBootType,
                                                       @NotNull Module module) {
    RunManager runManager = RunManager.getInstance(module.getProject());
    for (RunConfiguration config : runManager.getConfigurationsList(springBootType)) {
      if (config instanceof SpringBootApplicationRunConfigurationBase) {
        SpringBootApplicationRunConfigurationBase sbConfig = (SpringBootApplicationRunConfigurationBase)config;
        if (sbConfig.getSpringBootMainClass().equals(applicationClass.getQualifiedName())) {
          Module configModule = sbConfig.getModule();
          // Configurations with no module are ignored, even when their main class matches.
          if (configModule == null) continue;

          if (configModule.equals(module)) return true;

          // a configuration bound to a module this module depends on also counts
          Set<Module> dependentModules = new HashSet<>();
          ModuleUtilCore.collectModulesDependsOn(module, dependentModules);
          if (dependentModules.contains(configModule)) return true;
        }
      }
    }
    return false;
  }
}
