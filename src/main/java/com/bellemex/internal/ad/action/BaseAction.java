/*
 * Base for actions that receive an AdResponse. The loader is taken once from the shared
 * ActionContext when the action is built.
 */
package com.bellemex.internal.ad.action;

import com.bellemex.AdResponse;
import com.bellemex.internal.ad.AdLoader;

public abstract class BaseAction {
	protected ActionContext context;
	protected AdLoader adManager;
	
	public BaseAction(ActionContext context){
		this.context = context;
		this.adManager = context.getAdManager();
	}
	
	public abstract void execute(AdResponse ad);
}
