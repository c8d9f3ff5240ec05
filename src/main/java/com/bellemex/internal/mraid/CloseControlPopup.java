package com.bellemex.internal.mraid;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bellemex.AdSpace;
import com.bellemex.internal.ad.AdLoader;
import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.Geometry;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.view.MraidWebView;

/**
 * A class that is used to create a relative layout that will contain the close
 * button and the content of the resized WebView.
 *
 */
class CloseControlPopup {

    /**
     * Collaborators come from the Builder. Only adSpace, webView, anchorView and closeButton
     * are cleared by release(); the rest stay set for the object's lifetime.
     */
    private Context context;
    private AdSpace adSpace;
    private AdLoader adLoader;
    private MraidWebView webView;
    private View anchorView;
    private Geometry contentStore;
    private PopupWindow popupWindow;
    private Button closeButton;
    private RelativeLayout rootLayout;
    private CloseListener closeListener;
    private AdSpaceConfig statusBarInfo;
    private DisplayMetrics displayMetrics;

    private CloseControlPopup(Builder builder) {

        context = builder.context;
        adSpace = builder.adSpace;
        adLoader = builder.loader;
        webView = builder.webView;
        anchorView = builder.anchorView;
        contentStore = builder.contentStore;
        closeListener = builder.closeListener;

        // A status bar source is optional. Without one, a default is built from the context so the
        // vertical clamps always have a top bound.
        if (null == builder.statusBarInfo) {
            statusBarInfo = new AdSpaceConfig(context);
        } else {
            statusBarInfo = builder.statusBarInfo;
        }

        // Screen size is read once here and never refreshed, so every clamp and on-screen check
        // uses this snapshot.
        displayMetrics = new DisplayMetrics();

        (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()).getMetrics(displayMetrics);

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without this, the popup window would be kept inside the screen, and offsets that
        // allowOffscreen lets through could not take effect.
        popupWindow.setClippingEnabled(false);

    }

    /**
     * Checks to see if the horizontal offset goes out of screen.
     *
     * @param prefferedX Preffered horizontal offset.
     * @param fixedOffsetX Fixed horizontal offset.
     * @param width Popup content's width.
     * @param allowOffscreen Whether the popup may go out of screen.
     *
     * @return Horizontal offset.
     */
    private int clampHorizontal(int prefferedX, int fixedOffsetX, int width, boolean allowOffscreen) {

        // Example with a 1080 px wide screen and width 300: outX 900 overflows by 120 and becomes
        // 780. If the width exceeds the screen, outX becomes 0 and the right edge overflows
        // instead.
        int outX = prefferedX + fixedOffsetX;

        if (!allowOffscreen) {

            if (outX < 0) {

                outX = 0;

            } else if (outX + width > displayMetrics.widthPixels) {

                int widthToExceed = outX + width - displayMetrics.widthPixels;

                if ((outX - widthToExceed) < 0) {

                    outX = 0;

                } else {

                    outX -= widthToExceed;
                }
            }
        }

        return outX;
    }

    /**
     * Constructs a transparent close button at the given margins.
     *
     * @param anchorOffset Left and top margin of the button.
     * @param btnSize Button size in pixels.
     */
    private Button createCloseButton(int[] anchorOffset, int btnSize) {

        Button closeButton = new Button(this.context);
        closeButton.setText("");
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        btnParams.leftMargin = anchorOffset[0];
        btnParams.topMargin = anchorOffset[1];
        closeButton.setLayoutParams(btnParams);

        return closeButton;
    }

    /**
     * Changes the position of the close button according to the new position
     * parameter.
     *
     * @param anchorOffsets New left and top margin for the button.
     */
    private void moveCloseButton(int[] anchorOffsets) {

        // This mutates the existing params in place, so it requires the button created by show();
        // after close(), hide() or release() closeButton is null.
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        btnParams.leftMargin = anchorOffsets[0];
        btnParams.topMargin = anchorOffsets[1];
    }

    /**
     * Checks the button's absolute rectangle, not the popup's. The top limit is the status bar
     * height, not 0. On failure it fires an MRAID "resize" error and returns false.
     */
    private boolean isCloseControlOnScreen(int[] anchorOffset, int offsetX, int offsetY, int btnSize) {

        int x = anchorOffset[0] + offsetX;
        int y = anchorOffset[1] + offsetY;

        if (!((x >= 0) && (x + btnSize <= displayMetrics.widthPixels))) {

            webView.getWSMraid().fireErrorEvent("Close control goes out side of device screen Horizontally.", "resize");
            return false;
        } else if (!((y >= statusBarInfo.getStatusBarHeight())
                && (y + btnSize <= displayMetrics.heightPixels))) {

            webView.getWSMraid().fireErrorEvent("Close control goes out side of device screen Vertically.", "resize");
            return false;
        }

        return true;
    }

    /**
     * Checks to see if the vertical offset goes out of screen.
     *
     * @param prefferedY Preffered vertical offset.
     * @param fixedOffsetY Fixed vertical offset.
     * @param height Popup content's height.
     * @param allowOffscreen Whether the popup may go out of screen.
     *
     * @return Vertical offset.
     */
    private int clampVertical(int prefferedY, int fixedOffsetY, int height, boolean allowOffscreen) {

        // Same rule as clampHorizontal, but the top bound is the status bar height. Example with a
        // 1920 px tall screen, a 60 px status bar and height 400: outY 1700 overflows by 180 and
        // becomes 1520.
        int outY = prefferedY + fixedOffsetY;

        if (!allowOffscreen) {

            if (outY < statusBarInfo.getStatusBarHeight()) {

                outY = statusBarInfo.getStatusBarHeight();
            } else if (outY + height > displayMetrics.heightPixels) {

                int heightToExceed = outY + height - displayMetrics.heightPixels;

                if ((outY - heightToExceed) < statusBarInfo.getStatusBarHeight()) {

                    outY = statusBarInfo.getStatusBarHeight();
                } else {

                    outY -= heightToExceed;
                }
            }
        }

        return outY;
    }

    /**
     * Returns left and top margin for a given close button position.
     *
     * @param resizeWidth Resize width. If resize preset is already created uses
     * it's width.
     * @param resizeHeight Resize height. If resize preset is already created
     * uses it's height.
     * @param btnSize Size of the close button.
     * @param position Position name of the close button.
     *
     * @return array with left and top margin of the new position; the top
     * right corner if the position is not one of the known ones.
     */
    private int[] computeAnchorOffset(int resizeWidth, int resizeHeight, int btnSize, String position) {

        // Offsets are relative to the popup content's top-left corner and use integer division.
        // Example with width 320 and btnSize 100: TOP_CENTER gives x = 160 - 50 = 110. A button
        // larger than the content gives negative offsets.
        int anchorOffset[] = new int[]{0, 0};

        MraidController.Position pos = MraidController.parsePosition(position);

        switch (pos) {

            case TOP_LEFT:

                anchorOffset[0] = 0;
                anchorOffset[1] = 0;
                break;
            case TOP_CENTER:

                anchorOffset[0] = (resizeWidth / 2) - (btnSize / 2);
                anchorOffset[1] = 0;
                break;
            case TOP_RIGHT:

                anchorOffset[0] = resizeWidth - btnSize;
                anchorOffset[1] = 0;
                break;
            case CENTER:

                anchorOffset[0] = (resizeWidth / 2) - (btnSize / 2);
                anchorOffset[1] = (resizeHeight / 2) - (btnSize / 2);
                break;
            case BOTTOM_LEFT:

                anchorOffset[0] = 0;
                anchorOffset[1] = resizeHeight - btnSize;
                break;
            case BOTTOM_RIGHT:

                anchorOffset[0] = resizeWidth - btnSize;
                anchorOffset[1] = resizeHeight - btnSize;
                break;
            case BOTTOM_CENTER:

                anchorOffset[0] = (resizeWidth / 2) - (btnSize / 2);
                anchorOffset[1] = resizeHeight - btnSize;
                break;
            default:

                // Falls back to the top right corner.
                anchorOffset[0] = resizeWidth - btnSize;
                anchorOffset[1] = 0;
                break;

        }

        return anchorOffset;

    }

    ///////////////// -------- Public methods ------- /////////////////
    /**
     * This method needs to be called if the app is calling onDestroy(). It
     * drops the held references and dismisses the popup.
     */
    public void release() {

        // The dismiss listener is cleared before dismissing so that no callback runs during
        // release. After this, show() cannot be called again because it dereferences webView
        // and adSpace.
        popupWindow.setOnDismissListener(null);
        rootLayout.removeAllViews();
        adSpace = null;
        webView = null;
        anchorView = null;
        closeButton = null;
        popupWindow.dismiss();

    }

    /**
     * Close control popup will show it self
     *
     * @return false, with nothing shown, when the close control would lie off screen.
     */
    public boolean show(int width, int height, int offsetX, int offsetY, String position, boolean allowOffscreen) {

        // For states other than DEFAULT and RESIZED this stays {0, 0}, so the offsets are treated
        // as absolute screen positions.
        int adSpaceLocation[] = new int[]{0, 0};
        MraidController.ViewState currentState = webView.getMraidState();

        if (currentState == MraidController.ViewState.DEFAULT) {

            adSpace.getLocationOnScreen(adSpaceLocation);
        } else if (currentState == MraidController.ViewState.RESIZED) {

            // In RESIZED state the ad space, left invisible in its place, is still the reference,
            // so a new resize is relative to the ad's default position, not to the popup.
            adSpace.getLocationOnScreen(adSpaceLocation);
        }

        offsetX = clampHorizontal(adSpaceLocation[0], offsetX, width, allowOffscreen);
        offsetY = clampVertical(adSpaceLocation[1], offsetY, height, allowOffscreen);

        // Max size for the close event area.
        int btnSize = FileUtils.dpToPx(50, context);
        int[] anchorOffsets = computeAnchorOffset(width, height, btnSize, position);

        // Returns before pauseAds() and before any view is moved, so a rejected resize leaves the
        // layout untouched. The error event has already been fired.
        if (!isCloseControlOnScreen(anchorOffsets, offsetX, offsetY, btnSize)) {

            return false;
        }

        adLoader.pauseAds();

        // No children means this is the first show, or the first since close() or hide() emptied
        // the layout. Only then are the views moved and the size set; later calls just reposition.
        if (rootLayout.getChildCount() == 0) {

            closeButton = createCloseButton(anchorOffsets, btnSize);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    close();

                }
            });

            adSpace.setVisibility(View.INVISIBLE);
            // A view can have only one parent, so anchorView must leave adSpace before it is added
            // here. The button is added after it so that it draws on top.
            adSpace.removeView(anchorView);
            rootLayout.addView(anchorView);
            rootLayout.addView(closeButton);
            // setBackground exists only from API 16; older versions need the deprecated call.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                rootLayout.setBackground(adSpace.getBackground());
            } else {
                rootLayout.setBackgroundDrawable(adSpace.getBackground());
            }
            popupWindow.setHeight(height);
            popupWindow.setWidth(width);

        }

        // Runs on every show so that a changed position or size moves the button.
        moveCloseButton(anchorOffsets);
        closeButton.bringToFront();

        // The first show places the popup relative to adSpace's window. While it is showing,
        // update() applies the new offsets and size instead.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(adSpace, Gravity.NO_GRAVITY, offsetX, offsetY);
        } else {

            popupWindow.update(offsetX, offsetY, width, height);
        }
        return true;
    }

    /**
     * Removes the contained views and the close button, dismisses the popup
     * and notifies the close listener.
     */
    public void close() {

        // Emptying the layout makes the next show() rebuild the button and re-parent anchorView.
        // The listener is notified only after the dismiss.
        rootLayout.removeAllViews();
        closeButton = null;

        popupWindow.dismiss();

        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Same teardown as close(), but the close listener is not notified.
     */
    public void hide() {

        rootLayout.removeAllViews();
        closeButton = null;

        popupWindow.dismiss();

    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    static interface CloseListener {

        public void onClose();
    }

    static class Builder {

        private Context context;
        private AdSpace adSpace;
        private AdLoader loader;
        private View anchorView;
        private MraidWebView webView;
        private CloseListener closeListener = null;
        private AdSpaceConfig statusBarInfo = null;
        private Geometry contentStore = null;

        /**
         * All five arguments are required; the status bar info and close listener are optional.
         */
        public Builder(Context context, AdSpace adSpace, View anchorView, MraidWebView webView, AdLoader loader) {

            this.adSpace = adSpace;
            this.loader = loader;
            this.context = context;
            this.anchorView = anchorView;
            this.webView = webView;
        }

        public Builder withConfig(AdSpaceConfig statusBarInfo) {
            this.statusBarInfo = statusBarInfo;
            return this;
        }

        public Builder withCloseListener(CloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public CloseControlPopup build() {

            return new CloseControlPopup(this);
        }
    }
}
