package com.vmware.cis.license.subscription.managment.server.core.process.impl;

import com.vmware.cis.license.subscription.managment.server.core.process.Process;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessConfigurationProvider;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessContextFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessFactory;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessHistoryRepository;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessProgressReporter;
import com.vmware.cis.license.subscription.managment.server.core.process.ProcessStep;
import com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * It provides fluent interface for building and running the process. Values that are not set
 * are replaced by defaults when the process is built. Recommended usage for this builder is for
 * one-time processes which need to be generically executed but without re-implementing certain
 * plumbing that are best left to a black box.
 */
public class GenericProcessBuilder<T extends ProcessConfiguration> {

   private T _configuration;
   private ProcessContext<T> _context;
   private ProcessConfigurationProvider<T> _configurationProvider;
   private ProcessContextFactory<ProcessContext<T>> _processContextFactory;
   private String _processId;
   private ProcessStep<ProcessContext<T>> _processStart;
   private ScheduledExecutorService _processScheduledExecutorService;
   private ExecutorService _timeoutProcessWrapperExecutorService;
   private ProcessProgressReporter<?> _processProgressReporter;
   private ProcessHistoryRepository _historyRepository;

   /**
    * Only assigned in build(); the default creates a ProcessImpl from the builder's start step,
    * context factory and progress reporter.
    */
   private ProcessFactory<T> _factory;

   /**
    * Creates a new builder for the process with the given id
    * @param processId the identifier of the process
    * @return the {@link GenericProcessBuilder} with the id set; the builder can still be modified after
    *         calling this method
    */
   public static <T extends ProcessConfiguration> GenericProcessBuilder withId(final String processId) {
      final GenericProcessBuilder<T> process = new GenericProcessBuilder<T>();
      process._processId = processId;
      return process;
   }

   /**
    * If not defined, the configuration will be retrieved from the context.
    * If neither are defined, an empty configuration will be used.
    * 
    * @see #withContext(com.vmware.cis.license.subscription.managment.server.core.process.ProcessContext) 
    * @param configuration the configuration of the process
    * @return the {@link GenericProcessBuilder} with the configuration set; the builder can still be modified after
    *         calling this method
    */
   public GenericProcessBuilder<T> withConfiguration(final T configuration) {
      _configuration = configuration;
      return this;
   }

   /**
    * Sets the context that will be used for the current process run. The default {@link ProcessContextFactory} 
    * factory will return the set context for every run.
    * The configuration will be retrieved from the given context. Setting it later using the 
    * {@link #withConfiguration(com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration)}
    * replaces the configuration taken from the context.
    * 
    * @see #withConfiguration(com.vmware.cis.license.subscription.managment.server.core.process.configuration.ProcessConfiguration) 
    * 
    * @param context the context for the current execution
    * @return the {@link GenericProcessBuilder} with the context set; the builder can still be modified after
    *         calling this method
    */
   public GenericProcessBuilder<T> withContext(final ProcessContext<T> context) {
      _context = context;
      // Throws NullPointerException on a null context. Calling withConfiguration afterwards
      // replaces only the builder's configuration, not the one held by this context.
      _configuration = context.getProcessConfiguration();
      return this;
   }

   /**
    * Required: build() throws IllegalStateException while this is unset.
    */
   public GenericProcessBuilder<T> withStart(final ProcessStep<ProcessContext<T>> processStart) {
      _processStart = processStart;
      return this;
   }

   /**
    * Sets the executor service used to schedule the process.
    * 
    * @param processScheduledExecutorService the executor service for the process
    * @return this builder
    */
   public GenericProcessBuilder<T> withProcessScheduledExecutorService(
         final ScheduledExecutorService processScheduledExecutorService) {
      _processScheduledExecutorService = processScheduledExecutorService;
      return this;
   }

   /**
    * Sets the executor service used by the timeout wrapper of the process.
    * 
    * @param timeoutProcessWrapperExecutorService the executor service for the timeout wrapper
    * @return this builder
    */
   public GenericProcessBuilder<T> withTimeoutProcessWrapperExecutorService(
         final ExecutorService timeoutProcessWrapperExecutorService) {
      _timeoutProcessWrapperExecutorService = timeoutProcessWrapperExecutorService;
      return this;
   }

   /**
    * Sets the progress reporter for this process. Optional parameter. 
    * 
    * @param processProgressReporter the new process progress reporter
    */
   public GenericProcessBuilder<T> withProcessProgressReporter(final ProcessProgressReporter<?> processProgressReporter) {
      _processProgressReporter = processProgressReporter;
      return this;
   }
   
   /**
    * Sets the repository to store the history of the process. 
    * This parameter is optional.
    * 
    * @param historyRepository the repository to store the history
    * @return this builder
    */
   public GenericProcessBuilder<T> withHistoryRepository(final ProcessHistoryRepository historyRepository) {
      _historyRepository = historyRepository;
      return this;
   }

   /**
    * Builds a new process runner
    *
    * Null values are replaced the following way:
    * <ul>
    * <li>{@code configuration} is set as an empty configuration if neither it nor the
    *    {@code context} is set</li>
    * <li>{@code configurationProvider} - a provider returning the {@code configuration} is used</li>
    * <li>{@code context} is set to be a new {@link ProcessContext} for the configuration. This context is used
    *    for every process execution</li>
    * <li>{@code processContextFactory} - a factory returning the {@code context} is used as the factory</li>
    * <li>{@code processProgressReporter} - can be null </li>
    * <li>{@code processFactory} - a factory creating a {@link ProcessImpl} is used</li>
    * <li>{@code processHistory} - can be null</li>
    * </ul>
    *
    * @return {@link ProcessRunner}
    * @throws IllegalStateException if the process start is not specified
    */
   public ProcessRunner<T> build() {

      // Checked before any default is filled in, so a failed build leaves the builder's fields
      // unchanged.
      if (_processStart == null) {
         throw new IllegalStateException("The process does not have a start");
      }

      // Defaults are written back into the builder's fields, so a second build() reuses them
      // instead of creating new ones.
      if (_configuration == null) {
         _configuration = createEmptyConfiguration();
      }

      if (_configurationProvider == null) {
         // Reads the _configuration field on every get(), so the provider follows changes made to
         // the builder after build().
         _configurationProvider = new ProcessConfigurationProvider<T>() {
            @Override
            public T get() {
               return _configuration;
            }
         };
      }

      if (_context == null) {
         // Runs after the configuration default, so a created context never holds a null
         // configuration. A context from withContext keeps its own configuration even if
         // withConfiguration set a different one for the provider.
         _context = new ProcessContext<T>(_configuration);
      }
      if (_processContextFactory == null) {
         _processContextFactory = new ProcessContextFactory<ProcessContext<T>>() {
            @Override
            public ProcessContext<T> createProcessContext() {
               // The same context instance is handed to every execution, so state put into it
               // carries over between runs.
               return _context;
            }
         };
      }

      if (_factory == null) {
         _factory = new ProcessFactory<T>() {
            @Override
            public Process create(final String processId,
                    final T processConfiguration) {
               // The processConfiguration argument is not used here; the start step sees whatever
               // configuration its context holds.
               return new ProcessImpl<ProcessContext<T>>(processId,
                     _processContextFactory,
                     _processStart,
                     _processProgressReporter);
            }
         };
      }

      return new ProcessRunner<T>(_processId,
            _factory,
            _configurationProvider,
            _historyRepository,
            _processScheduledExecutorService,
            _timeoutProcessWrapperExecutorService);
   }

   /**
    * Runs the process synchronously
    *
    * @see Process#call()
    * @see #build()
    * @return the result of the process execution
    * @throws IllegalStateException if the process start is not specified
    */
   public Process.Result run() throws Exception {
      // The value from runProcess() is returned, and its exceptions
      // propagate to the caller.
      return build().runProcess().get();
   }

   private static <T> T createEmptyConfiguration() {
      // All four fields are null. The cast to T is unchecked under erasure, so if T is a subclass,
      // a ClassCastException appears later where a T is expected, not here.
      return (T) new ProcessConfiguration(null, null, null, null);
   }
}
