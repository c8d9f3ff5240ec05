/*
 * Shows one child of a FrameLayout at a time and switches between them, with an optional out
 * animation on the view being hidden and an in animation on the view being shown. The in animation
 * is posted through the supplied handler. setDisplayedChild wraps the index into range and hands
 * it to showChild, which decides whether to animate. The add and remove overrides keep the
 * displayed index valid by calling setDisplayedChild again. When no in animation runs, the
 * listener hears dismissing, dismissed, presenting and presented around the visibility changes;
 * the animated path makes no listener calls.
 */
package com.bellemex.internal.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.bellemex.internal.interfaces.NoneAnimatedAdViewSwitchListener;

public class AnimatedViewSwitcher extends FrameLayout {
    private Animation inAnimation;
    private Animation outAnimation;
    private NoneAnimatedAdViewSwitchListener listener;
    /**
     * Index of the shown child. setDisplayedChild keeps it within 0 to childCount-1, and it is
     * reset to 0 whenever the last child is removed.
     */
    private int displayedChild = 0;
    /**
     * Combined with animateFirstView in showChild: while this is true, a switch animates only if
     * animateFirstView is also true.
     */
    private boolean firstViewShown = true;
    private boolean measureAllChildren = true;
    private boolean animateFirstView = true;
    /**
     * Runs the delayed in-animation posts. reset removes every pending callback and message on
     * this handler, including any posted by other code that shares it.
     */
    private Handler handler;
  

    /**
     * The handler must be non-null, because showChildWithAnimation posts to it and reset clears
     * it.
     */
    public AnimatedViewSwitcher(Context context,Handler handler) {
        super(context);
        this.handler = handler;
        applyAttributes(context, null);
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            measureAllChildren = true;
        } else {
            setMeasureAllChildren(this.measureAllChildren);
        }
    }
    
    private boolean hasListener() {
    	return listener != null;
    }
    
    private void notifyAdPresenting() {
    	if (hasListener()) {
    		listener.onAdPresenting();
    	}
    }
    
    private void notifyAdPresented() {
    	if (hasListener()) {
    		listener.onAdPresented();
    	}
    }
    
    private void notifyAdDismissing() {
    	if (hasListener()) {
    		listener.onAdDismissing();
    	}
    }
    
    private void notifyAdDismissed() {
    	if (hasListener()) {
    		listener.onAdDismissed();
    	}
    }
    
    /**
     * Moving past the last child wraps to 0 inside setDisplayedChild, so with 3 children shown at
     * index 2 this shows child 0.
     */
    public void switchToNext() {
        setDisplayedChild(this.displayedChild + 1);
    }


    void showChild(int childIndex) {
        // For example, with firstViewShown true and animateFirstView false, animate is false and
        // the switch happens instantly with listener callbacks.
        showChildWithAnimation(childIndex, !firstViewShown || animateFirstView);
    }

	/**
	 * Only children 0 and 1 take part in hiding. The view to hide is child 1 when showing child 0,
	 * and child 0 for any other index, so showing child 2 hides child 0.
	 */
	void showChildWithAnimation(int childIndex, boolean animate) {
		final View hiddenView = getChildAt(childIndex == 0 ? 1 : 0);
		final View shownView = getChildAt(childIndex);
		// With a single child there is no view to hide.
		if (animate && (outAnimation != null) && hiddenView != null) {
			hiddenView.startAnimation(outAnimation);
		}
		// With a 300 ms out animation the in animation starts 330 ms later; with no out animation
		// it starts after 30 ms.
		long outDuration = outAnimation != null ? outAnimation.getDuration() : 0;
		// Add a little time to ensure the In animation happens after the OutAnimation.
		long animationDelay = outDuration + 30;
		if (animate && (inAnimation != null)) {
			// Visibility is swapped only when this post runs. Until then, both views keep their
			// previous visibility while the out animation plays.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shownView.startAnimation(inAnimation);
					shownView.setVisibility(View.VISIBLE);
					if (hiddenView != null) {
						hiddenView.setVisibility(View.GONE);
					}
				}
			}, animationDelay);
		} else {
			// The instant path fires all four callbacks around the swap, in this fixed order.
			notifyAdDismissing();
			if (hiddenView != null) {
				hiddenView.setVisibility(View.GONE);
			}
			notifyAdDismissed();
			notifyAdPresenting();
			shownView.setVisibility(View.VISIBLE);
			notifyAdPresented();
		}
	}
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The first child becomes visible and every later child starts GONE, so only the displayed
        // child is shown.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
        // Inserting at or before the shown index moves the index up by one so the same view stays
        // displayed. For example, with child 1 shown, an insert at 0 calls setDisplayedChild(2).
        // An append with index -1 skips this. The very first child added at index 0 gives
        // setDisplayedChild(1), which wraps back to 0.
        if (index >= 0 && this.displayedChild >= index) {
            setDisplayedChild(this.displayedChild + 1);
        }
    }


    /**
     * Dropping both animations makes later switches instant. Cancelling pending posts stops a
     * delayed in animation from touching removed views. removeAllViews then resets the index
     * through the override below.
     */
    public void reset() {
    	if(inAnimation != null) {
    		inAnimation = null;
    	}
    	if(outAnimation != null) {
    		outAnimation = null;
    	}
    	handler.removeCallbacksAndMessages(null);
    	removeAllViews();
    }

    public boolean getAnimateFirstView() {
        return animateFirstView;
    }


    @Override
    public int getBaseline() {
        // Uses the shown child's baseline so the switcher aligns like the view it displays.
        return getCurrentView() != null ? getCurrentView().getBaseline() : super.getBaseline();
    }


    public View getCurrentView() {
        return getChildAt(this.displayedChild);
    }


    public int getDisplayedChild() {
        return displayedChild;
    }


    public Animation getInAnimation() {
        return inAnimation;
    }


    public View getNextView() {
        // Mirrors the pairing in showChildWithAnimation: child 1 when child 0 is shown, otherwise
        // child 0.
        return getChildAt(displayedChild == 0 ? 1 : 0);
    }


    public Animation getOutAnimation() {
        return outAnimation;
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the ViewAnimator class name, so accessibility services describe this view as a
        // view animator.
        event.setClassName(ViewAnimator.class.getName());
    }


    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ViewAnimator.class.getName());
    }


    @Override
    public void removeAllViews() {
        super.removeAllViews();
        this.displayedChild = 0;
        this.firstViewShown = true;
    }


    @Override
    public void removeView(View view) {
        int index = indexOfChild(view);
        // indexOfChild gives -1 for a view that is not a child, and such calls are ignored.
        if (index >= 0) {
            removeViewAt(index);
        }
    }


    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        int childCount = getChildCount();
        // With 3 children showing index 2, removing index 2 leaves 2 children, so child 1 is
        // shown. If the shown child itself is removed and others remain after it, the child that
        // moved into its index is shown instead. Removing a child before the shown one does not
        // shift the index.
        if (childCount == 0) {
            this.displayedChild = 0;
            this.firstViewShown = true;
        } else if (this.displayedChild >= childCount) {
            setDisplayedChild(childCount - 1);
        } else if (this.displayedChild == index) {
            setDisplayedChild(this.displayedChild);
        }
    }


    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView so the index fix-up in removeViewAt also applies to
        // layout-time removals.
        removeView(view);
    }


    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            this.displayedChild = 0;
            this.firstViewShown = true;
        } else if (this.displayedChild >= start && this.displayedChild < start + count) {
            setDisplayedChild(this.displayedChild);
        }
    }


    @Override
    public void removeViewsInLayout(int start, int count) {
        removeViews(start, count);
    }


    public void setAnimateFirstView(boolean animateFirstView) {
        this.animateFirstView = animateFirstView;
    }


    /**
     * Out-of-range values wrap around: whichChild equal to childCount becomes 0, and -1 becomes
     * childCount-1. Focus is checked before the switch; if a child held focus, focus is requested
     * forward afterwards so it is not lost with the hidden view.
     */
    public void setDisplayedChild(int whichChild) {
        boolean hasFocus = false;
        this.displayedChild = whichChild;
        if (whichChild >= getChildCount()) {
            this.displayedChild = 0;
        } else if (whichChild < 0) {
            this.displayedChild = getChildCount() - 1;
        }
        if (getFocusedChild() != null) {
            hasFocus = true;
        }
        showChild(this.displayedChild);
        if (hasFocus) {
            requestFocus(View.FOCUS_FORWARD);
        }
    }


    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }


    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }
    
    
    public void setNoneAnimatedAdViewSwitchListener(NoneAnimatedAdViewSwitchListener listener) {
    	this.listener = listener;
    }
}
