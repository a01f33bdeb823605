/*
 * Serves query and retrieve requests. For each request it resolves the caller's session into a
 * QueryService, turns the request into a core QueryCommand, runs the command's fetch on the shared
 * executor under a time limit, and converts the core result back for the caller. Both public
 * methods go through fetchResult, which maps the typed failures of conversion and execution to
 * vAPI errors. The operation id and the client version both come from the invocation's application
 * data. The client version picks the data-object version used for marshalling.
 */
package com.vmware.cis.data.service.impl;

import com.vmware.cis.data.ResourceModelSyncProvider;
import com.vmware.cis.data.ResourceModelTypes;
import com.vmware.cis.data.api.QueryCommand;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.exception.QueryLimitExceededException;
import com.vmware.cis.data.api.exception.ResultLimitExceededException;
import com.vmware.cis.data.internal.adapters.vapi.VapiApiProviderFactory;
import com.vmware.cis.data.service.converter.RequestConverter;
import com.vmware.cis.data.service.converter.ResponseConverter;
import com.vmware.cis.data.service.exception.InvalidQuerySpecElementException;
import com.vmware.cis.data.service.session.FindSession;
import com.vmware.cis.data.service.session.Session;
import com.vmware.cis.data.service.session.SessionPoolManager;
import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;
import com.vmware.vim.binding.vcint.version.internal.versions;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request state: every field is set once in the constructor and is shared by all
 * calls.
 */
public class ResourceModelProviderImpl implements ResourceModelSyncProvider {
   private static final Logger _logger =
         LoggerFactory.getLogger(ResourceModelProviderImpl.class);

   /**
    * Application-data property whose value is the client version, expected as a namespace and a
    * version id joined by one slash.
    */
   private static final String SOAP_ACTION = "soap-action";

   private final QueryServiceProvider _querySvcProvider;
   private final SessionPoolManager _sessionPool;
   private final ApiProvider _apiGwApiProvider;
   private final VmodlContext _evdatixContext;
   private final ExecutorService _executorService;
   /**
    * Time limit in seconds for each query's fetch; it is not validated here and goes straight to
    * Future.get.
    */
   private final int _queryTimeoutSeconds;

   public ResourceModelProviderImpl(QueryServiceProvider querySvcProvider,
                                    SessionPoolManager sessionPool,
                                    ApiProvider apiGwApiProvider, VmodlContext evdatixContext,
                                    ExecutorService executorService,
                                    int queryTimeoutSeconds) {
      Validate.notNull(querySvcProvider);
      Validate.notNull(sessionPool);
      Validate.notNull(apiGwApiProvider);
      Validate.notNull(evdatixContext);
      Validate.notNull(executorService);

      _querySvcProvider = querySvcProvider;
      _sessionPool = sessionPool;
      _apiGwApiProvider = apiGwApiProvider;
      _evdatixContext = evdatixContext;
      _executorService = executorService;
      _queryTimeoutSeconds = queryTimeoutSeconds;
   }

   /**
    * Executes a query request.
    *
    * @throws InvalidArgument
    *            if there is an error in the request which prevents the execution of the query.
    */
   @Override
   public ResourceModelTypes.ResultSet query(ResourceModelTypes.QuerySpec querySpec,
                                             InvocationContext invocationContext) {
      // The session and its query service are resolved outside fetchResult, so failures here reach
      // the caller without being mapped to vAPI errors.
      QueryService queryService = getQueryService(invocationContext);
      return fetchResult(querySpec, invocationContext,
                         opId -> RequestConverter.toCoreQuery(queryService, querySpec, opId),
                         ResponseConverter::toVapiResponse);
   }

   /**
    * Retrieves the resources matching the query, as {@link #query} does for a query specification.
    *
    * @throws InvalidArgument
    *            if there is an error in the query which prevents its execution.
    */
   @Override
   public com.vmware.cis.data.ResultSet retrieve(com.vmware.cis.data.Query query,
                                                 InvocationContext invocationContext) {
      // Same flow as query; only the request and response converters passed in differ.
      QueryService queryService = getQueryService(invocationContext);
      return fetchResult(query, invocationContext,
                         opId -> RequestConverter.toCoreQuery(queryService, query, opId),
                         ResponseConverter::toRetrieveResponse);
   }

   private QueryService getQueryService(InvocationContext invocationContext) {
      Session session = FindSession.fromInvocationContext(_sessionPool, invocationContext);
      TokenProvider tokenProvider = session.getTokenProvider();

      // The supplier is handed to the session. When run, it binds a vAPI provider factory to this
      // session's id and opens a new QueryServiceProvider connection with the session's token
      // provider.
      QueryServiceProvider.Connection conn =
         session.getConnection(
               () -> {
                  VapiApiProviderFactory vapiApiProviderFactory =
                     new VapiApiProviderFactory.Builder(_apiGwApiProvider, session.getId())
                        .build();
                  return _querySvcProvider.getConnection(tokenProvider,
                                                         vapiApiProviderFactory);
               });

      return conn.getQueryService();
   }

   /**
    * querySpec is only logged. Each caught exception type is turned into one specific vAPI error,
    * and any other exception propagates unchanged.
    */
   private <T> T fetchResult(Object querySpec, InvocationContext invocationContext,
                             Function<String, QueryCommand> request,
                             BiFunction<ResponseConverter, com.vmware.cis.data.api.ResultSet, T> response)
         throws ApiError {
      try {
         return tryFetchResult(invocationContext, request, response);
      } catch (InvalidQuerySpecElementException e) {
         _logger.info("Rejected {} due to invalid field: {}, {}",
                      new Object[] {
                            querySpec,
                            e.getQueryElement(),
                            e.getMessage(),
                            e });
         throw ErrorUtil.invalidArgument(ErrorUtil.KEY_INVALID_QUERY_FIELD, e.getMessage(),
                                         e.getQueryElement());
      } catch (QueryLimitExceededException e) {
         _logger.info("Rejected {} due to exceeded query limit.", querySpec);
         // The message arguments are the field, then the actual and maximum sizes as strings; for
         // example, an actual size of 1200 and a maximum of 1000 give "1200" and "1000".
         throw ErrorUtil.invalidArgument(ErrorUtil.KEY_QUERY_LIMIT_EXCEEDED, e.getMessage(),
                                         e.getField(), Integer.toString(e.getActualSize()),
                                         Integer.toString(e.getMaxSize()));
      } catch (ResultLimitExceededException e) {
         _logger.info("Rejected {} due to exceeded result limit.", querySpec);
         throw ErrorUtil.invalidArgument(ErrorUtil.KEY_RESULT_LIMIT_EXCEEDED, e.getMessage(),
                                         Integer.toString(e.getMaxItems()));
      } catch (IllegalArgumentException e) {
         // Also reached when getVimVersion rejects the client version string, since that check
         // runs inside tryFetchResult.
         _logger.info("Rejected {} due to illegal argument: ",
                             querySpec, e);

         throw ErrorUtil.invalidArgument("error.query.coreApiMismatch",
                                         "Failed to convert the QuerySpec to internal representation. "
                                               + e.getMessage());
      } catch (UnsupportedOperationException e) {
         _logger.info("Rejected {} due to unsupported operation: ", querySpec, e);
         throw ErrorUtil.unsupportedOperation(ErrorUtil.KEY_UNSUPPORTED_OPERATION,
                                              e.getMessage());
      } catch (TimeoutException e) {
         _logger.info(
               "Query didn't complete within the allowed time: {} seconds.",
               _queryTimeoutSeconds, e);
         // The timeout appears both in the default message and as the single message argument; for
         // example, 30 gives "...allowed time: 30 seconds." and "30".
         throw ErrorUtil.timedOut(
               ErrorUtil.KEY_QUERY_TIMEOUT,
               String.format("Query didn't complete within the allowed time: %d seconds.",
                             _queryTimeoutSeconds),
               Integer.toString(_queryTimeoutSeconds));
      } catch (InterruptedException e) {
         // An interrupted wait is reported as an internal server error rather than as a client
         // error.
         _logger.info("Query execution was interrupted: ", e);
         throw ErrorUtil.internalServerError(ErrorUtil.KEY_QUERY_INTERRUPTED,
                                             e.getMessage());
      }
   }

   private <T> T tryFetchResult(InvocationContext invocationContext,
                                Function<String, QueryCommand> request,
                                BiFunction<ResponseConverter, com.vmware.cis.data.api.ResultSet, T> response)
         throws InterruptedException, TimeoutException {
      assert invocationContext != null;

      // opId is null when the invocation carries no application data, and it is passed to the
      // request converter as it is.
      String opId = getOpId(invocationContext);
      // Resolved before the query is built or run, so an unsupported client version fails without
      // using the executor.
      Class<?> vimVersion = getVimVersion(_evdatixContext, invocationContext);

      QueryCommand coreQuery = request.apply(opId);
      // Only the fetch runs on the executor; the command itself is built on the calling thread.
      Callable<com.vmware.cis.data.api.ResultSet> queryTask = coreQuery::fetch;
      com.vmware.cis.data.api.ResultSet coreResult = executeTask(queryTask);

      // A new ResponseConverter is made for each call because it carries this client's version
      // class.
      return response.apply(new ResponseConverter(_evdatixContext, vimVersion), coreResult);
   }

   private com.vmware.cis.data.api.ResultSet executeTask(Callable<com.vmware.cis.data.api.ResultSet> queryTask)
         throws InterruptedException, TimeoutException {
      assert queryTask != null;

      Future<com.vmware.cis.data.api.ResultSet> future = _executorService.submit(queryTask);
      try {
         // Blocks the calling thread for at most _queryTimeoutSeconds while the task runs on the
         // shared executor.
         return future.get(_queryTimeoutSeconds, TimeUnit.SECONDS);
      } catch (TimeoutException e) {
         // Cancelling with interruption asks the worker thread to stop, so a timed-out query does
         // not keep running. The TimeoutException is then rethrown for fetchResult to map.
         future.cancel(true);
         throw e;
      } catch (ExecutionException e) {
         future.cancel(true);
         // The task's own exception is unwrapped so that the typed catches in fetchResult see the
         // original runtime exception. A checked cause is wrapped in a plain RuntimeException
         // instead.
         Throwable error = e.getCause();
         if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
         } else if (error instanceof Error) {
            throw (Error) error;
         } else {
            throw new RuntimeException("Execution error while executing query.", error);
         }
      }
   }

   /**
    * Maps the client version to a VMODL version class used for marshalling. A missing version
    * yields the LTS version class, and a malformed or unknown one throws IllegalArgumentException.
    */
   private static Class<?> getVimVersion(VmodlContext evdatixContext,
                                         InvocationContext invocationContext) {
      assert evdatixContext != null;
      assert invocationContext != null;

      String version = getClientVimVersion(invocationContext);
      if (version == null) {
         return versions.VCINT_VERSION_LTS;
      }
      // Exactly one slash is required: "ns/v1" splits into two parts and is looked up, while "v1",
      // "ns/" or "ns/v1/x" split into one or three parts and are rejected.
      String[] namespaceAndVersionId = version.split("/");
      if (namespaceAndVersionId.length != 2) {
         throw new IllegalArgumentException("Unsupported version format: " + version);
      }
      String namespace = namespaceAndVersionId[0];
      String versionId = namespaceAndVersionId[1];

      VmodlVersion evdatixVersion = evdatixContext
            .getEvdatixVersionMap().findVersion(namespace, versionId);
      // A well-formed version that the EVDATIX context does not know is also rejected.
      if (evdatixVersion == null) {
         throw new IllegalArgumentException("Unsupported version: " + version);
      }
      _logger.debug(
            "Using the client version '{}/{}' for the marshalling of data objects.",
            evdatixVersion.getNamespace(), evdatixVersion.getVersionId());
      return evdatixVersion.getVersionClass();
   }

   /**
    * Returns null when the execution context has no application data. A null from getProperty has
    * the same effect, sending getVimVersion to the default version.
    */
   private static String getClientVimVersion(InvocationContext invocationContext) {
      assert invocationContext != null;

      ExecutionContext execContext = invocationContext.getExecutionContext();
      ExecutionContext.ApplicationData appData = execContext.retrieveApplicationData();
      if (appData == null) {
         return null;
      }
      return appData.getProperty(SOAP_ACTION);
   }

   /**
    * Reads the operation id from the same application data as the client version, and returns null
    * when there is none.
    */
   private static String getOpId(InvocationContext invocationContext) {
      assert invocationContext != null;

      ExecutionContext execContext = invocationContext.getExecutionContext();
      ExecutionContext.ApplicationData appData = execContext.retrieveApplicationData();
      if (appData == null) {
         return null;
      }
      return appData.getProperty("opId");
   }
}
