package com.google.android.gms.ads.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.gp;
import com.google.android.gms.internal.nn;
import com.google.android.gms.internal.rd;

/**
 * A view group that shows a single ad view centered in its bounds.
 */
@nn
public final class SearchAdView extends ViewGroup {
  private gp a;

  /**
   * Returns the {@link AdListener} for this view.
   */
  public AdListener getAdListener() {
    return a.b();
  }

  /**
   * Returns the {@link AdSize} for this view.
   */
  public AdSize getAdSize() {
    return a.c();
  }

  /**
   * Returns the ad unit ID for this view.
   */
  public String getAdUnitId() {
    return a.e();
  }

  protected SearchAdView() {
    super(null);
  }

  public SearchAdView(final Context context) {
    super(context);
    a = new gp(this);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, final int right, final int bottom) {
    // Only the first child is placed, centered in this view's own size. For example, a width of
    // 320 and a child of 300 give childLeft 10. A wider child gets a negative offset and overflows
    // evenly on both sides.
    View child = getChildAt(0);
    if (child != null && child.getVisibility() != View.GONE) {
      final int childWidth = child.getMeasuredWidth();
      final int childHeight = child.getMeasuredHeight();
      // Center the child
      final int childLeft = ((right - left) - childWidth) / 2;
      final int childTop = ((bottom - top) - childHeight) / 2;
      child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    View child = getChildAt(0);
    int parentWidth = 0;
    int parentHeight = 0;
    // Without a visible child, the view still reserves the AdSize area as a placeholder.
    if (child != null && child.getVisibility() != View.GONE) {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      parentWidth = child.getMeasuredWidth();
      parentHeight = child.getMeasuredHeight();
    } else {
      AdSize size = null;
      // A NullPointerException while reading the size is logged, and the placeholder falls back to
      // 0 by 0, raised only by the suggested minimums below.
      try {
        size = getAdSize();
      } catch (NullPointerException e) {
        rd.b("Unable to retrieve ad size.", e);
      }
      if (size != null) {
        // Calculate width and height of the placeholder
        Context context = getContext();
        parentWidth = size.getWidthInPixels(context);
        parentHeight = size.getHeightInPixels(context);
      }
    }
    // The suggested minimums act as a floor. resolveSize then fits the result to the parent's
    // spec: EXACTLY takes the spec size and AT_MOST caps at it.
    parentWidth = Math.max(parentWidth, getSuggestedMinimumWidth());
    parentHeight = Math.max(parentHeight, getSuggestedMinimumHeight());
    setMeasuredDimension(resolveSize(parentWidth, widthMeasureSpec),
        resolveSize(parentHeight, heightMeasureSpec));
  }

  /**
   * Sets an {@link AdListener} for this view so you can be notified of ad events.
   */
  public void setAdListener(final AdListener adListener) {
    a.a(adListener);
  }

  /**
   * Sets the desired {@link AdSize} for this view.
   *
   * @param adSize the desired size
   */
  public void setAdSize(final AdSize adSize) {
    // A single size is wrapped in a one-element array, so this setter can never pass several
    // sizes.
    a.a(new AdSize[]{adSize});
  }


  /**
   * Sets the ad unit ID for this view.
   */
  public void setAdUnitId(final String adUnitID) {
    a.a(adUnitID);
  }
}
