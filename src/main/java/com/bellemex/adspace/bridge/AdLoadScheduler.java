/*
 * Starts ad loads for one view and retries on the view's handler while provisioning is not ready.
 * requestAd only begins when the load state is READY; loadAd then marks it IN_PROGRESS, so a
 * second requestAd during a load does nothing, while retries call loadAd directly and skip that
 * check.
 */
package com.bellemex.adspace.bridge;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.adspace.model.LoadState;
import com.bellemex.internal.ad.Provisioner;

/**
 * The AdLoadScheduler class schedules the arrival of the ad on the device.
 */
public class AdLoadScheduler {
	private AdSpaceView adSpaceController;

	public AdLoadScheduler(AdSpaceView controller) {
		this.adSpaceController = controller;
	}

	private void scheduleRetry(Provisioner provisioner, Runnable requestor) {
		// A FAILED provisioner is asked to provision again and the retry follows 5000 ms later
		// unless its retry limit is reached, which ends retrying; any other status retries after
		// 500 ms.
		if (provisioner != null
				&& provisioner.getStatus() == Provisioner.ProvisionStatus.FAILED) {
			provisioner.provision();
			if (!provisioner.hasReachedRetryLimit()) {
				this.adSpaceController.getHandler().postDelayed(requestor,
						5000L);
			}
		}else{
			this.adSpaceController.getHandler().postDelayed(requestor,
					500L);
		}
	}

	private void loadAd() {
		adSpaceController.getState().setLoadState(
				LoadState.IN_PROGRESS);
		Provisioner provisioner = Provisioner
				.getInstance(adSpaceController.getState().getScriptEngine());
		if (provisioner.isProvisioned() && provisioner.isSdkEnabled()) {
			// If permissions or network are missing, no task starts and no retry is posted, and
			// the state stays IN_PROGRESS.
			if (adSpaceController.checkPermissions()
					&& adSpaceController.checkNetwork()) {
				adSpaceController.getState().getAdSpaceController()
						.startLoadTask();
			}
		} else {
			scheduleRetry(provisioner,
					new Runnable() {
						@Override
						public void run() {
							AdLoadScheduler.this.loadAd();
						}
					});
		}
		adSpaceController.flushPendingErrors();
	}

	public void requestAd() {
		if (adSpaceController.getState()
				.getStatus() == LoadState.READY) {
			loadAd();
		}
	}

}
