/*
 * Exposes two calendar calls, addEventFromICS and addEvent, over the bridge and answers each call
 * on its channel. describe registers handlers that build a fresh instance per call through create,
 * which captures the request, the channel and the web view's context. Each call first asks
 * PermissionManager for calendar permission. It then adds the event either through an ICS loader
 * on an AsyncTask or from a map on the calling thread. A success or error response is sent, after
 * which onCompleted drops the request, channel and context.
 */
package com.bellemex.internal.calendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.PropertyGetter;
import com.bellemex.message.Request;
import com.bellemex.message.Response;
import com.bellemex.core.message.error.ErrorBuilder;
import com.bellemex.core.message.error.ErrorDomain;
import com.bellemex.core.message.error.ErrorResponse;
import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.ad.HttpFetcher;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.permission.ResultListener;
import com.bellemex.internal.view.MraidWebView;

import java.util.HashMap;

public class CalendarPlugin implements BridgeCallback {
	
	private Context context;
	private Request request;
	BridgeValue channel;
	/**
	 * Set by AdderTask on the worker thread and read in finish on the main thread; reportError
	 * resets it to null once the error is sent.
	 */
	private CalendarException failure;
	private static MraidWebView webView;
	
	public static ClassDescriptor describe() {
		ClassDescriptor descriptor = new ClassDescriptor(CalendarPlugin.class, "wisp.ai.calendar");
		final MethodDescriptor addEventFromICS = new MethodDescriptor("addEventFromICS", 
				"addEventFromICS", BridgeType.STRING);
		final MethodDescriptor addEvent = new MethodDescriptor("addEvent",
				"addEvent", BridgeType.HASHMAP);
			
		addEventFromICS.setHandler(new PropertyGetter(){
			@Override
			public void handle(BridgeValue target, CallContext context,
					MethodDescriptor m, Request request) {
				// The first bridge parameter is cast to the type each method declares: the ICS URL
				// string here, and a HashMap for addEvent.
				create(target, request).addEventFromICS((String) request.getParams()[0]);
			}			
			
		});
		
		addEvent.setHandler(new PropertyGetter(){
			@Override
			public void handle(BridgeValue target, CallContext context,
					MethodDescriptor m, Request request) {
				CalendarPlugin calendarPlugin = create(target, request);
				calendarPlugin.addEvent((HashMap) request.getParams()[0]);
			}			
			
		});
		
		
		descriptor.addMethod(addEventFromICS);	
		descriptor.addMethod(addEvent);	
		return descriptor;
	}

	private static CalendarPlugin create(BridgeValue target, Request request) {
		CalendarPlugin calendarPlugin =  new CalendarPlugin();
		calendarPlugin.request = request;
		calendarPlugin.channel = target;
		// webView is static, so every instance shares the view from the latest call, and onRegistered
		// reads that one.
		webView = (MraidWebView) target.get("webview");
		calendarPlugin.context = webView.getContext();
		
		return calendarPlugin;
	}

	/**
	 * Adds an event with the given adder in the background
	 * and reports the result when done.
	 */
	private class AdderTask extends AsyncTask {
		EventAdder adder;

		public AdderTask(EventAdder adder) {
			this.adder = adder;
		}

		
		/**
		 * Runs on the worker thread; a CalendarException is kept in the outer failure field
		 * instead of being thrown, so finish can report it after the work ends.
		 */
		protected Void add(Object... params) {
			try {
				adder.add(params[0]);
			} catch (CalendarException e) {
				failure = e;
			}

			return null;

		}

		/**
		 * Reporting has to happen before onCompleted, which clears request and channel.
		 */
		protected void finish(Void v) {
			if (hasFailure()) {
				reportError();
			} else {
				reportSuccess();
			}
			onCompleted();
		}

		@Override
		protected Void doInBackground(Object... params) {
			return add(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finish((Void) result);
		}

	}

	private void parseIcsAndAdd(String icsUrl) {
		// The loader and store are built now with the current context, before onCompleted nulls it
		// once the task ends.
		EventAdder eventAdder = new IcsCalendarLoader(new HttpFetcher(), new AdSpaceConfig(context).getConfig());
		eventAdder.setStore(new AndroidCalendarStore(context));
		AdderTask task = new AdderTask(eventAdder);
		// execute returns at once; the response is sent later from onPostExecute.
		task.execute(icsUrl);
	}
	
	/**
	 * Runs synchronously on the caller's thread; unlike the ICS path, it reports a failure
	 * directly and never sets failure.
	 */
	private void addMapEvent(HashMap map) {
		EventAdder eventAdder = new MapEventAdder();
		eventAdder.setStore(new AndroidCalendarStore(context));
		try {
			eventAdder.add(map);
			reportSuccess();
		} catch (CalendarException e) {
			reportError();
		}
		
		onCompleted();
	}

	
	private void reportError() {
		ErrorResponse error = null;
		try {
			// The error carries the request id so the caller can match it; any exception while
			// building or sending is only printed, which leaves failure unchanged.
			error = new ErrorBuilder(ErrorDomain.NATIVE,0).setId(request.getId()).setMessage("Error while creating calendar event").build();
			channel.send(error);
			failure = null;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	private void reportSuccess() {

		Response response = request.toResponse();
		response.setResult("Calendar event was successfully saved");
		channel.send(response);
	}

	private boolean hasFailure() {
		// A stored exception with code OK, as from the no-argument constructor, counts as success.
		return failure != null && failure.getCode() != CalendarException.ErrorCode.OK;
	}

	@Override
	public void onRegistered(BridgeValue data) {
		channel = data;
		// Reads the static webView, so it relies on create having run before.
		context = webView.getContext();		
	}
	
	public void addEventFromICS(final String icsUrl){
		
		// A true result means the work runs here right away; otherwise the listener acts when a
		// result for request code 3 arrives, and other codes are ignored.
		boolean hasToProceed = PermissionManager.requestCalendarPermission(context, new ResultListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					  parseIcsAndAdd(icsUrl);
				}else if (requestCode == 3){
					// Denied, or no result at all when the dialog was interrupted.
					reportError();
				}
			}
		}, true);
		
		if(hasToProceed){
			parseIcsAndAdd(icsUrl);
		}
		
	}
	
	public void addEvent(final HashMap map){
			 
		boolean hasToProceed = PermissionManager.requestCalendarPermission(context, new ResultListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					addMapEvent(map);
				}else if (requestCode == 3){
					// Denied, or no result at all when the dialog was interrupted.
					reportError();
				}
			}
		}, true);
		
		 if(hasToProceed){
			 addMapEvent(map);
		 }
		
	}

	@Override
	public void onCompleted() {
		// After this, request and channel are null, so reportSuccess and reportError can no longer
		// be used on this instance.
		context = null;
		channel = null;
		request = null;		
	}


}
