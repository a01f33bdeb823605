package com.vmware.cis.license.subscription.managment.server.vapi.impl;

import com.vmware.vapi.bindings.LocalizableMessageFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.l10n.TemplateFormatter;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates <code>LocalizableMessageFactory</code> instances that use
 * the preferred language from the <code>Accept-Language</code> header of a
 * request. Using the preferred locale, this class gets a resource bundle only
 * with strings from that locale.
 */

class PreferredLanguageLocalizableMessageFactoryCreator {

	private static final Logger _log = LoggerFactory
			.getLogger(PreferredLanguageLocalizableMessageFactoryCreator.class);

	/**
	 * Entries use an underscore; each becomes a language-only or language-plus-country Locale
	 * below. "zh" appears only with a country, so a bare "zh" tag never matches.
	 */
	private static final Set<String> SUPPORTED_LOCALES_STRINGS = new HashSet<String>(
			Arrays.asList("de", "de_DE", "en", "en_US", "es", "es_ES", "fr",
					"fr_FR", "ja", "ja_JP", "ko", "ko_KR", "zh_CN", "zh_TW"));

	/**
	 * Built once when the class loads. The Locale constructor lowercases the language and
	 * uppercases the country, so a header tag "EN-us" still equals the en_US entry.
	 */
	private static final Set<Locale> SUPPORTED_LOCALES = new HashSet<Locale>() {
		{
			for (final String localeString : SUPPORTED_LOCALES_STRINGS) {
				final String[] languageAndCountry = localeString.split("_");
				final String language = languageAndCountry[0];
				if (languageAndCountry.length > 1) {
					final String country = languageAndCountry[1];
					add(new Locale(language, country));
				} else {
					add(new Locale(language));
				}
			}
		}
	};

	private final String _resourceBundleBaseName;
	private final TemplateFormatter _templateFormatter;

	PreferredLanguageLocalizableMessageFactoryCreator(
			final String resourceBundleBaseName,
			final TemplateFormatter templateFormatter) {
		_resourceBundleBaseName = resourceBundleBaseName;
		_templateFormatter = templateFormatter;
	}

	/**
	 * Every message from the returned factory has its localized text set to its default message.
	 */
	LocalizableMessageFactory createLocalizableMessageFactory(
			final AsyncContext<?> context) {
		final Locale preferredLocale = computePreferredLocale(context);
		final ResourceBundle resourceBundle = getResourceBundle(preferredLocale);
		return new LocalizableMessageFactory(resourceBundle,
				_templateFormatter) {
			@Override
			public LocalizableMessage getLocalizableMessage(final String msgId,
					final String... args) {
				final LocalizableMessage localizableMessage = super
						.getLocalizableMessage(msgId, args);
				localizableMessage.setLocalized(localizableMessage
						.getDefaultMessage());
				return localizableMessage;
			}
		};
	}

	/*
	 * Get the resource bundle for the given locale. If no bundle is found for
	 * the locale, it will return the default resource bundle.
	 */
	ResourceBundle getResourceBundle(final Locale locale) {
		try {
			// getBundle already falls back through the JVM default locale to the base bundle. The
			// catch runs only when that whole chain fails, and the retry throws again if the base
			// bundle is missing.
			return ResourceBundle.getBundle(_resourceBundleBaseName, locale);
		} catch (final MissingResourceException e) {
			_log.error("Failed to get resource bundle for locale: {}", locale,
					e);
			return ResourceBundle.getBundle(_resourceBundleBaseName);
		}
	}

	/**
	 * Compute the preferred locale based on a request's "Accept-Language"
	 * header.
	 *
	 * @param asyncContext
	 * @return the preferred locale. If the locale of the header is unsupported
	 *         then it will return the default locale
	 */
	private Locale computePreferredLocale(final AsyncContext<?> asyncContext) {
		final String acceptLanguage = getAcceptLanguageFrom(asyncContext);
		// Without a header the JVM default locale is used, even if it isn't in SUPPORTED_LOCALES.
		if (acceptLanguage == null) {
			return Locale.getDefault();
		}
		return computePreferredLocale(acceptLanguage);
	}

	/**
	 * Picks the first supported language of an "Accept-Language" header value;
	 * "q" modifiers are ignored.
	 *
	 * @return the first supported locale, or the default locale if none of the
	 *         requested languages are supported
	 */
	private Locale computePreferredLocale(String acceptLanguage) {
		// Accepts values that still start with the header name, in any case.
		if (acceptLanguage.toLowerCase().startsWith("accept-language:")) {
			acceptLanguage = acceptLanguage.substring("accept-language:"
					.length());
		}
		// Header order decides and q values are ignored. For "fr-CA, en-US;q=0.8", fr_CA is
		// unsupported, so the fallback to "fr" matches before en-US is reached.
		final String[] partsByComma = acceptLanguage.split(",");
		for (final String part : partsByComma) {
			final String[] partsBySemicolon = part.split(";");
			// drop the q factor
			final String languageTag = partsBySemicolon[0];
			// Only the first two subtags are used: "zh-Hant-TW" becomes language "zh" and country
			// "Hant". Neither that pair nor "zh" alone is supported, so the tag is skipped.
			final String[] languageAndCountry = languageTag.split("-");
			final String language = languageAndCountry[0].trim();
			if (languageAndCountry.length > 1) {
				final String country = languageAndCountry[1].trim();
				final Locale locale = new Locale(language, country);
				if (SUPPORTED_LOCALES.contains(locale)) {
					return locale;
				}
			}
			// Language alone is tried after the language-plus-country pair fails.
			final Locale locale = new Locale(language);
			if (SUPPORTED_LOCALES.contains(locale)) {
				return locale;
			}
		}
		// Reached when no tag is supported, e.g. "*" or an empty header.
		return Locale.getDefault();
	}

	private static String getAcceptLanguageFrom(final AsyncContext<?> asyncContext) {
		// Any missing link in the chain yields null, which leads to the default locale.
		if (asyncContext == null) {
			return null;
		}

		final InvocationContext invocationContext = asyncContext.getInvocationContext();
		if (invocationContext == null) {
			return null;
		}

		final ExecutionContext executionContext = invocationContext.getExecutionContext();
		if (executionContext == null) {
			return null;
		}

		final ExecutionContext.ApplicationData applicationData = executionContext
				.retrieveApplicationData();
		if (applicationData == null) {
			return null;
		}

		return applicationData.getProperty("accept-language");
	}
}
