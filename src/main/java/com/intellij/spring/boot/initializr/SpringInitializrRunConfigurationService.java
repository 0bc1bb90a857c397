/*
 * A project service that owns a one-thread pool on which run configuration work is scheduled. It
 * also acts as the disposable that expires pending work when it is disposed.
 */
package com.intellij.spring.boot.initializr;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

public final class SpringInitializrRunConfigurationService implements Disposable {

  /**
   * A bound of 1 makes the scheduled tasks run one after another on this pool.
   */
  private final ExecutorService myExecutorService =
    AppExecutorUtil.createBoundedApplicationPoolExecutor(SpringInitializrRunConfigurationService.class.getSimpleName() + " Pool", 1);

  public static SpringInitializrRunConfigurationService getInstance(@NotNull Project project) {
    return project.getService(SpringInitializrRunConfigurationService.class);
  }

  public void createRunConfiguration(@NotNull Module module) {
    SpringInitializrRunConfigUtil.createRunConfiguration(myExecutorService, module, this);
  }

  @Override
  public void dispose() {
    // This interrupts running work and drops any queued requests.
    myExecutorService.shutdownNow();
  }
}
