package com.vmware.vim.query.client.provider;

import com.vmware.vim.binding.dataservice.provider.ProviderManager;
import com.vmware.vim.query.client.Client;

/**
 * A query service client of a provider: it also pushes the provider's documents.
 */
public interface ProviderClient extends Client {
   AtomFeedPoster getAtomFeedPoster();

   ProviderManager getProviderManager();
}
