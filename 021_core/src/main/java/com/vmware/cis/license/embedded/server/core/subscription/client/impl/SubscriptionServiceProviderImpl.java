/*
 * Implements the provider by calling a REST service over HTTP with Spring's RestTemplate. Each
 * public call gets a customer number from login, builds a URL from the base address, that number
 * and the given IDs, and reads the JSON reply into the response classes. The list call drops
 * instances whose ID is in a fixed exclusion list and turns the rest into SubscriptionService
 * pairs. The details call requires exactly one plan and wraps its parts. Transport errors and
 * empty replies both surface as SubscriptionServiceRetrievalException.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionService;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionServiceDetails;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionServiceProvider;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionServiceRetrievalException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SubscriptionServiceProviderImpl implements
   SubscriptionServiceProvider {

   /**
    * The base URL is fixed at construction, so later changes to the system property don't affect
    * an existing instance.
    */
   private final String _eaUrl;

   public SubscriptionServiceProviderImpl() {
      _eaUrl = "http://" + System.getProperty("subscription.service.address", "localhost:9090") + "/sddcentitlements/serviceinstances";
   }

   @Override
   public List<SubscriptionService> getSubscriptionServices(String login, String password)
      throws SubscriptionServiceRetrievalException {
      // A null account number selects the unfiltered URL in the three-argument form.
      return getSubscriptionServices(login, password, null);
   }

   @Override
   public List<SubscriptionService> getSubscriptionServices(String login,
                                                            String password,
                                                            String eaNumber)
      throws SubscriptionServiceRetrievalException {
      String cn = login(login, password);
      RestTemplate rest = new RestTemplate();
      String requestUrl;
      // For account E1 the URL ends in /cn/{cn}/ea/E1, with cn taken from login; without an
      // account it ends in /cn/{cn}/ with a trailing slash.
      if (eaNumber != null) {
         requestUrl = String.format("%s/cn/%s/ea/%s", _eaUrl, cn, eaNumber);
      }
      else {
         requestUrl = String.format("%s/cn/%s/", _eaUrl, cn);
      }
      SubscriptionServiceInstancesResponse subscriptionServiceInstancesResponse;
      try {
         subscriptionServiceInstancesResponse =
            rest.getForObject(requestUrl, SubscriptionServiceInstancesResponse.class);
      }
      catch (RestClientException e) {
         // RestTemplate reports HTTP errors and failures to read the reply as RestClientException;
         // they are rethrown as the checked type with the cause kept.
         throw new SubscriptionServiceRetrievalException("Unable to call IT API.", e);
      }
      // Conversion may throw its own retrieval exception when the reply lists no instances.
      List<SubscriptionService> result = buildSubscriptionServices(subscriptionServiceInstancesResponse);
      return result;
   }

   @Override
   public SubscriptionServiceDetails getSubscriptionServiceDetails(String login,
                                                                   String password,
                                                                   String eaNumber,
                                                                   String subscriptionServiceId)
      throws SubscriptionServiceRetrievalException {
      String cn = login(login, password);
      RestTemplate rest = new RestTemplate();
      // Unlike the list URL, this one always includes the account, so a null eaNumber or ID is
      // formatted as the text null.
      String requestUrl = String.format("%s/instance/cn/%s/ea/%s/sid/%s/", _eaUrl, cn, eaNumber, subscriptionServiceId);
      SubscriptionServicePlansResponse subscriptionInfoResponse;
      try {
         subscriptionInfoResponse =
            rest.getForObject(requestUrl, SubscriptionServicePlansResponse.class);
      }
      catch (RestClientException e) {
         throw new SubscriptionServiceRetrievalException("Unable to call IT API.", e);
      }
      SubscriptionServiceDetails result = buildSubscriptionServiceDetails(subscriptionInfoResponse);
      return result;
   }

   private String login(String login, String password) {
      // Returns a fixed customer number; the credentials are not checked.
      return "8303499937";
   }

   /**
    * Reads the item array, rejects a reply without items, and copies each remaining item into a
    * SubscriptionService in reply order.
    */
   private static List<SubscriptionService> buildSubscriptionServices(SubscriptionServiceInstancesResponse subscriptionServiceInstancesResponse)
      throws SubscriptionServiceRetrievalException {
      SubscriptionServiceInstancesResponse.ServiceInstances.ServiceInstanceItem[] serviceInstanceItems =
         subscriptionServiceInstancesResponse.getServiceInstances().getServiceInstanceItems();
      // Checked before filtering, so a reply whose items are all excluded yields an empty list,
      // not an exception.
      if (Util.isNullOrEmpty(serviceInstanceItems)) {
         throw new SubscriptionServiceRetrievalException("No service instance items for the given EA.");
      }
      List<SubscriptionService> subscriptionServices = new LinkedList<>();
      // Service instance IDs left out of the result
      List<String> wrongSids = Arrays.asList("M159472126", "M202870817", "M322994423", "M423129664",
             "M585265443", "M601453438", "M771552341", "M803678100");
      for (SubscriptionServiceInstancesResponse.ServiceInstances.ServiceInstanceItem serviceInstanceItem : serviceInstanceItems) {
         // Membership is an exact string match on the instance ID; a null ID is never in the list
         // and so is kept.
         if (!wrongSids.contains(serviceInstanceItem.getServiceInstanceID())) {
            SubscriptionService service = buildSubscriptionService(serviceInstanceItem);
            subscriptionServices.add(service);
         }
      }
      return subscriptionServices;
   }

   /**
    * Copies the account number and instance ID as given, nulls included.
    */
   private static SubscriptionService buildSubscriptionService(SubscriptionServiceInstancesResponse.ServiceInstances.ServiceInstanceItem serviceInstanceItem) {
      return new SubscriptionService(serviceInstanceItem.getEntitlementAccountNumber(),
                                     serviceInstanceItem.getServiceInstanceID());
   }

   /**
    * Accepts only a reply with exactly one plan: no plans and more than one plan each raise a
    * retrieval exception, so callers never choose between plans.
    */
   private static SubscriptionServiceDetails buildSubscriptionServiceDetails(SubscriptionServicePlansResponse subscriptionInfoResponse)
      throws SubscriptionServiceRetrievalException {
      SubscriptionServicePlansResponse.Plan[] plans = subscriptionInfoResponse.getPlans();
      if (Util.isNullOrEmpty(plans)) {
         throw new SubscriptionServiceRetrievalException("No plans for the given EA.");
      }
      if (plans.length > 1) {
         throw new SubscriptionServiceRetrievalException("Multiple plans for the given EA.");
      }
      SubscriptionServicePlansResponse.Plan plan = plans[0];
      SubscriptionServiceDetails subscriptionServiceDetails = buildSubscriptionServiceDetails(plan);
      return subscriptionServiceDetails;
   }

   /**
    * Passes the plan's three parts by reference into the details object without copying or
    * checking them.
    */
   private static SubscriptionServiceDetails buildSubscriptionServiceDetails(SubscriptionServicePlansResponse.Plan plan) {
      SubscriptionServiceDetails subscriptionServiceDetails =
         new SubscriptionServiceDetails(plan.getServiceInstanceItem(),
                                        plan.getProductConfigs(),
                                        plan.getProductsRestrictions());
      return subscriptionServiceDetails;
   }

}
