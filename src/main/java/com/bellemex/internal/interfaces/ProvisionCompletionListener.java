package com.bellemex.internal.interfaces;

/**
 * Told when provisioning has completed.
 */
public interface ProvisionCompletionListener {

	void onProvisionComplete();
}
