// Stand-in for the sign-in service token request spec com.vmware.vim.sso.client.TokenSpec (outside code).
package com.vmware.vim.sso.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What a client asks the STS for: lifetime, audience and delegation.
 */
public final class TokenSpec {
   private final long _tokenLifetime;
   private final Set<String> _audienceRestriction;
   private final DelegationSpec _delegationSpec;

   private TokenSpec(Builder builder) {
      _tokenLifetime = builder._tokenLifetime;
      _audienceRestriction = Collections.unmodifiableSet(new HashSet<String>(builder._audience));
      _delegationSpec = builder._delegationSpec;
   }

   /** Requested lifetime in seconds. */
   public long getTokenLifetime() {
      return _tokenLifetime;
   }

   public Set<String> getAudienceRestriction() {
      return _audienceRestriction;
   }

   /** Never null: a spec built without one asks for a token that cannot be delegated. */
   public DelegationSpec getDelegationSpec() {
      return _delegationSpec;
   }

   /**
    * Delegation part of a request: whether the token may be delegated, to whom it is delegated
    * now, or the token whose subject the new token acts as.
    */
   public static final class DelegationSpec {
      private final boolean _delegable;
      private final String _delegateTo;
      private final SamlToken _actAsToken;

      public DelegationSpec(boolean delegable, String delegateTo) {
         this(delegable, delegateTo, null);
      }

      public DelegationSpec(SamlToken actAsToken, boolean delegable) {
         this(delegable, null, actAsToken);
      }

      private DelegationSpec(boolean delegable, String delegateTo, SamlToken actAsToken) {
         _delegable = delegable;
         _delegateTo = delegateTo;
         _actAsToken = actAsToken;
      }

      public boolean isDelegable() {
         return _delegable;
      }

      public String getDelegateTo() {
         return _delegateTo;
      }

      public SamlToken getActAsToken() {
         return _actAsToken;
      }
   }

   public static final class Builder {
      private final long _tokenLifetime;
      private final Set<String> _audience = new HashSet<String>();
      private DelegationSpec _delegationSpec = new DelegationSpec(false, null);

      /** @param tokenLifetime requested lifetime in seconds */
      public Builder(long tokenLifetime) {
         if (tokenLifetime <= 0) {
            throw new IllegalArgumentException("Token lifetime must be positive: " + tokenLifetime);
         }
         _tokenLifetime = tokenLifetime;
      }

      public Builder delegationSpec(DelegationSpec delegationSpec) {
         _delegationSpec = delegationSpec != null ? delegationSpec : new DelegationSpec(false, null);
         return this;
      }

      public Builder audienceRestriction(Set<String> audience) {
         _audience.clear();
         if (audience != null) {
            _audience.addAll(audience);
         }
         return this;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(this);
      }
   }
}
