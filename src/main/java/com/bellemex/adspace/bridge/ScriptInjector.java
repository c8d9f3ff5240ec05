/*
 * Turns the view's stored ad response into the page it shows. injectScripts clears the auto-play
 * item, works out the ad space's pixel size from its layout params, builds the geometry through
 * AdDimensions and stores the page from buildHtml in the state. buildHtml wraps the ad's markup in
 * a page and then replaces comment placeholders, in a fixed order, with calls into the page
 * script, the MRAID script address, location values and media commands.
 */
package com.bellemex.adspace.bridge;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.bellemex.AdResponse;
import com.bellemex.AdSpace;
import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.ad.AdDimensions;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.MediaResource;
import com.bellemex.internal.layout.SimpleItem;
import com.bellemex.internal.util.HtmlUtils;
import com.bellemex.internal.util.StringUtils;

import java.util.HashMap;

/**
 * The ScriptInjector adds additional content to the respective AdSpace to be installed.
 */
public class ScriptInjector {

	private AdSpaceView adSpaceController;
	private AdSpaceConfig adSpaceConfig;

	public ScriptInjector(AdSpaceView controller, AdSpaceConfig scriptEngine) {
		this.adSpaceController = controller;
		this.adSpaceConfig = scriptEngine;
	}

	private String buildHtml(AdResponse adFinal) {
		HashMap<String, Integer> indexMap = adSpaceConfig.getIndexMap();
		// Entity decoding runs after the expand and MRAID replacements, so those inserted texts
		// are decoded too, while location, close and media commands are added afterwards and are
		// not.
		String buildHtml = HtmlUtils.buildHtmlPage(
				adFinal.getHtml(), indexMap);
		buildHtml = injectExpand(adFinal, buildHtml);
		buildHtml = injectMraid(buildHtml);
		buildHtml = HtmlUtils.decodeEntities(buildHtml);
		buildHtml = injectLocation(buildHtml);
		buildHtml = buildHtml.replace("/*SDK Close*/", "ad.closeJS();");
		buildHtml = injectMarkup(adFinal, buildHtml);
		return buildHtml;
	}

	private String injectMarkup(AdResponse adFinal, String buildHtml) {
		// Audio runs before video, so an enabled audio group becomes the auto-play item ahead of
		// any enabled video item.
		if (adFinal.hasContent()) {
			buildHtml = injectAudio(adFinal, buildHtml);
			buildHtml = injectVideo(adFinal, buildHtml);
		}
		return buildHtml;
	}

	private String injectLocation(String buildHtml) {
		// Both coordinates are filled only when the latitude marker is present and the view has
		// location permission; with no stored location each becomes an empty string.
		if (buildHtml.contains("/*SDK Latitude*/")
				&& adSpaceController.hasLocationPermission()) {
			adSpaceController.getLocationTracker().start();
			Location location = this.adSpaceController.getState()
					.getLastLocation();
			String latitude = location != null ? String
					.valueOf(location.getLatitude()) : "";
			String longitude = location != null ? String.valueOf(location
					.getLongitude()) : "";
			buildHtml = buildHtml.replace("/*SDK Latitude*/", latitude)
					.replace("/*SDK Longitude*/", longitude);
		}
		return buildHtml;
	}

	private String injectVideo(AdResponse adFinal, String buildHtml) {
		if (adFinal.hasVideos()) {
			for (MediaResource item : adFinal.getContent().getItems()) {
				String url = item.getName();
				// A valid response names the item by the hex hash of its name instead of the raw
				// name; audio ids follow the same rule.
				if(adFinal.isValid()){
					url = StringUtils.hexHash(item.getName());
				}
				String command = "ad.playVideoJS('" + url + "','"
						+ item.getValue() + "','" + item.isCloseable() + "','"
						+ item.isCached() + "','" + item.getHtml() + "','"
						+ item.getUrl() + "');";
				buildHtml = buildHtml.replace(
						"/*SDK Video play " + item.getValue() + "*/", command);
				// Only the first auto-play item is kept; injectScripts clears it
				// before each build.
				if (item.isEnabled() && !adSpaceController.getState().hasAutoPlayItem()) {
					adSpaceController.getState()
							.setAutoPlayItem(item);
				}
			}
		}
		return buildHtml;
	}

	private String injectMraid(String buildHtml) {
		if (buildHtml.contains("mraid.js")) {
			this.adSpaceController.createMraidController();
			// Matches the script tag case-insensitively and points it at the engine host from the
			// "ads.engine" system property, falling back to a built-in default.
			buildHtml = buildHtml
					.replaceAll(
							"(?i)<(/?script src=\"mraid.js\"[^>]*)(></script>|/>$)",
							"<script src=\"" + System.getProperty("ads.engine", "https://engine.adserver.example") + "/map/engine/"
									+ "dscript/mraid/2.0/nva/android/2.0.0/mraid.js\"></script>");
		}
		return buildHtml;
	}

	private String injectAudio(AdResponse adFinal, String buildHtml) {
		if (adFinal.hasAudios()) {
			for (SimpleItem item : adFinal.getContent().getGroups()) {
				String id = item.getName();
				if(adFinal.isValid()){
					id = StringUtils.hexHash(item.getName());
				}
				String command = "ad.playAudioJS('" + id + "','"
						+ item.getValue() + "');";
				buildHtml = buildHtml.replace(
						"/*SDK Audio play " + item.getValue() + "*/", command);
				buildHtml = buildHtml.replace(
						"/*SDK Audio pause " + item.getValue() + "*/",
						"ad.pauseAudioJS('" + id + "');");
				if (item.isEnabled() && !adSpaceController.getState().hasAutoPlayItem()) {
					adSpaceController.getState()
							.setAutoPlayItem(item);
				}
			}
		}
		return buildHtml;
	}

	private String injectExpand(AdResponse adFinal, String buildHtml) {
		if (adFinal.getAdType() == AdResponse.AdType.EXPANDABLE) {
			buildHtml = buildHtml.replace("/*SDK Expand*/", "ad.expandJS();");
			buildHtml = buildHtml.replace("/*SDK COLLAPSE*/",
					"ad.collapseJS();");
		}
		return buildHtml;
	}

	/**
	 * When no response is stored, this only clears the auto-play item. Otherwise the built page is
	 * stored through setHtml.
	 */
	public void injectScripts() {
		adSpaceController.getState().setAutoPlayItem(
				null);
		AdResponse adFinal = adSpaceController.getState()
				.getAdSpaceResponse();
		AdSpace adSpace = adSpaceController.getAdSpace();
		if (adFinal != null) {
			LayoutParams defaultView = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Without layout params or a parent, the default params are applied and the stored
			// layout rect is left as it was.
			if (adSpace.getLayoutParams() == null || adSpace.getParent() == null) {
				adSpace.setLayoutParams(defaultView);
			} else {
				// MATCH_PARENT takes the parent's current size, WRAP_CONTENT counts as 0 and any
				// other value is used as given. For example, a MATCH_PARENT width under a
				// 1080-pixel parent with a WRAP_CONTENT height gives 1080 by 0.
				int width = adSpace.getLayoutParams().width == LayoutParams.MATCH_PARENT ?
					((View) adSpace.getParent()).getWidth(): (adSpace.getLayoutParams().width == 
					LayoutParams.WRAP_CONTENT ? 0 : 
					 adSpace.getLayoutParams().width);
				int height = adSpace.getLayoutParams().height == LayoutParams.MATCH_PARENT ?
						((View) adSpace.getParent()).getHeight(): (adSpace.getLayoutParams().height == 
						LayoutParams.WRAP_CONTENT ? 0 : 
						 adSpace.getLayoutParams().height);
				adSpaceController.getState().getAdSpaceLayout().setSize(width,
						height);
			}
			// The layout rect passed here is the same object resized above.
			AdDimensions layout = new AdDimensions(this.adSpaceController
					.getState().getScriptEngine(), this.adSpaceController
					.getState().getAdSpaceLayout());
			this.adSpaceController.getState().setAdSpaceResult(
					layout.buildLayout(adFinal));
			this.adSpaceController.getState().setHtml(buildHtml(adFinal));
		}
	}

}
