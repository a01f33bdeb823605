package com.vmware.cis.data.service.impl;

import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Canceled;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.TimedOut;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vapi.std.errors.Unsupported;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains helper methods for error message construction.
 *
 */
public final class ErrorUtil {

   /**
    * Message catalog keys. Each key is passed together with a default text, so a client without a
    * catalog entry for the key still gets a readable message.
    */
   public static final String KEY_TOKEN_MISSING          = "ds2.error.auth.tokenMissing";
   public static final String KEY_TOKEN_NOT_DELEGABLE   = "ds2.error.auth.tokenNotDelegable";
   public static final String KEY_ACTAS_ERROR           = "ds2.error.auth.acquireActAsUnexpected";
   public static final String KEY_INVALID_SESSIONID     = "ds2.error.auth.invalidSessionId";
   public static final String KEY_INVALID_QUERY_FIELD   = "ds2.error.query.invalidElement";
   public static final String KEY_QUERY_LIMIT_EXCEEDED  = "ds2.error.query.limitExceeded";
   public static final String KEY_RESULT_LIMIT_EXCEEDED = "ds2.error.query.resultsLimitExceeded";
   public static final String KEY_UNSUPPORTED_OPERATION = "ds2.error.query.unsupportedOperation";
   public static final String KEY_QUERY_TIMEOUT         = "ds2.error.query.timeout";
   public static final String KEY_QUERY_INTERRUPTED     = "ds2.error.query.interrupted";

   /**
    * Default texts for the ActAs and session ID keys above. Both are used with no message
    * arguments.
    */
   public static final String DEFMSG_ACTAS_ERROR = "Unexpected error while obtaining ActAs token.";
   public static final String DEFMSG_INVALID_SESSIONID =
         "Session ID does not correspond to an actual session.";

   /**
    * Creates an InvalidArgument api error with message from a given key and a default message.
    * Message will be constructed with a given list of args.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @param messageArgs
    *           list with arguments for building the {@link LocalizableMessage}.
    * @return an {@link InvalidArgument} api error with a given message and args.
    */
   public static ApiError invalidArgument(String messageKey, String defaultMessage,
                                                 String... messageArgs) {
      // The argument order must match the placeholder order in the catalog message. No arguments
      // gives an empty list. An explicit null array makes Arrays.asList throw
      // NullPointerException.
      final List<LocalizableMessage> messages =
            ErrorUtil.mkMessage(messageKey, defaultMessage, Arrays.asList(messageArgs));
      // The message list is the only content of the error. The second constructor argument is
      // always null here.
      return new InvalidArgument(messages, null);
   }

   /**
    * Creates an Unauthenticated api error with a message from a given key and a default message.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @return an {@link Unauthenticated} api error with a given message, without arguments.
    */
   public static ApiError unauthenticated(String messageKey, String defaultMessage) {
      // There are no arguments, so the catalog message for this key must not expect placeholders.
      List<LocalizableMessage> messages = ErrorUtil.mkMessage(messageKey, defaultMessage);
      return new Unauthenticated(messages, null);
   }

   /**
    * Creates an Unsupported api error with a message from a given key and a default message.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @return an {@link Unsupported} api error with a given message, without arguments.
    */
   public static ApiError unsupportedOperation(String messageKey, String defaultMessage) {
      // There are no arguments, so the catalog message for this key must not expect placeholders.
      List<LocalizableMessage> messages = ErrorUtil.mkMessage(messageKey, defaultMessage);
      return new Unsupported(messages, null);
   }

   /**
    * Creates an {@link Canceled} api error with a message from a given key and a default message.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @param messageArgs
    *           arguments for building the {@link LocalizableMessage}.
    * @return an {@link Canceled} api error with a given message and args.
    */
   public static ApiError canceled(String messageKey, String defaultMessage,
                                              String... messageArgs) {
      // The arguments are the catalog placeholder values, in order.
      List<LocalizableMessage> messages =
            ErrorUtil.mkMessage(messageKey, defaultMessage, Arrays.asList(messageArgs));
      return new Canceled(messages, null);
   }

   /**
    * Creates an {@link TimedOut} api error with a message from a given key and a default message.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @param messageArgs
    *           arguments for building the {@link LocalizableMessage}.
    * @return an {@link TimedOut} api error with a given message and args.
    */
   public static ApiError timedOut(String messageKey, String defaultMessage,
                                               String... messageArgs) {
      // The arguments are the catalog placeholder values, in order. For example, a 30-second limit
      // is passed as "30".
      List<LocalizableMessage> messages =
            ErrorUtil.mkMessage(messageKey, defaultMessage, Arrays.asList(messageArgs));
      return new TimedOut(messages, null);
   }

   /**
    * Creates an InternalServerError with a message from a given key and a default message.
    *
    * @param messageKey
    *           the key identifying the message in the message catalog.
    * @param defaultMessage
    *           the default message to be used in case of no messageKey value found.
    * @return an {@link InternalServerError} with a given message, without arguments.
    */
   public static InternalServerError internalServerError(String messageKey,
                                                                   String defaultMessage) {
      // This method returns the concrete InternalServerError type, unlike the other factories,
      // which return ApiError.
      List<LocalizableMessage> message = ErrorUtil.mkMessage(messageKey, defaultMessage);
      InternalServerError error = new InternalServerError(message, null);
      return error;
   }

   /**
    * Wraps a {@link LocalizableMessage} without arguments into a list for the {@link ApiError}.
    *
    * @param messageKey
    *           a key in the message catalogs.
    * @param defaultMessage
    *           the default message for {@link LocalizableMessage}.
    * @return the list wrapper for the message.
    */
   private static List<LocalizableMessage> mkMessage(String messageKey, String defaultMessage) {
      // An empty list, not null, means "no arguments", so both overloads build messages the same
      // way.
      return mkMessage(messageKey, defaultMessage, Collections.emptyList());
   }

   /**
    * Wraps a {@link LocalizableMessage} with arguments into a list for the {@link ApiError}.
    *
    * @param messageKey
    *           a key in the message catalogs.
    * @param defaultMessage
    *           the default message for {@link LocalizableMessage}.
    * @param messageArgs
    *           the arguments for the message.
    * @return the list wrapper for the message.
    */
   private static List<LocalizableMessage> mkMessage(String messageKey, String defaultMessage,
                                                     List<String> messageArgs) {
      final LocalizableMessage message =
            new LocalizableMessage(messageKey, defaultMessage, messageArgs);
      // Every error built here carries exactly one message. The list has a fixed size, and adding
      // to it throws UnsupportedOperationException.
      return Arrays.asList(message);
   }
}
