/*
 * Stand-in for the portal desktop's provider context, not part of the product: the desktop is the
 * host that hands it to its channels.
 */
package com.sun.portal.providers.context;

public class ProviderContext {
}
