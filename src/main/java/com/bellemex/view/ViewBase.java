/*
 * Base of the bridged views: it holds the Android view, the references of its children and the
 * bridge channel it was registered with. onRegistered must run first, since it stores the channel
 * and Context every other method uses. Setters convert their arguments where needed and post the
 * view change to the main thread. The child list is kept as bridge references and resolved to
 * ParentedView instances through the channel whenever it is read or changed, and changes to it are
 * announced as "children" events.
 */
package com.bellemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.message.Event;
import com.bellemex.message.EventBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewBase implements BridgeCallback {

    protected Context context;
    /**
     * Bridge reference strings of the child views, not the views themselves; resolveChildren turns
     * them into instances.
     */
    protected Object[] children = new Object[]{};
    protected ViewGroup view;
    protected BridgeValue executionContext;


    public void removeChild(ParentedView childReference, ViewBase parentView) {
        ArrayList<ParentedView> existingChildren = resolveChildren(children);
        existingChildren.remove(childReference);
        Object[] newChildrenRefs = new Object[existingChildren.size()];
        for (int i = 0; i < newChildrenRefs.length; i++) {
            // A reference whose instance is null leaves a null slot in the new array rather than
            // shifting the rest.
            if (existingChildren.get(i) != null) {
                newChildrenRefs[i] = executionContext.getCallContext(existingChildren.get(i)).getReference();
            }
        }

        children = newChildrenRefs;
        CallContext context = executionContext.getCallContext(this);
        String contextRef = context.getReference();
        // Example: with children ["a", "b", "c"] and b removed, the event carries ["a", "c"].
        Event event = new EventBuilder().setMappingName(context.getDescriptor().getMappingName()).setReference(contextRef).setName("children").setValue(getChildren()).build();
        executionContext.sendEvent(event);
    }

    // Resolves child references to their view instances.
    private ArrayList<ParentedView> resolveChildren(Object[] children) {
        ArrayList<ParentedView> existingChildren = new ArrayList<>();
        for (Object reference : children) {
            // Every reference must be a String naming a ParentedView; anything else fails on the
            // cast.
            existingChildren.add((ParentedView) executionContext.findByReference((String) reference).getInstance());
        }
        return existingChildren;
    }

    @Override
    public void onRegistered(BridgeValue channel) {
        this.executionContext = channel;
        this.context = (Context) channel.get("context");
        if (view == null) {
            view = new FrameLayout(this.context);
        }
    }

    @Override
    public void onCompleted() {
        children = new Object[]{};
        Event event = new EventBuilder()
                .setReference(executionContext.getCallContext(this).getReference())
                .setMappingName(executionContext.getCallContext(this).getDescriptor().getMappingName())
                .setName("children")
                .setValue(children)
                .build();

        executionContext.sendEvent(event);

    }

    /**
     * Handler.post always queues the runnable, even when called on the main thread. Needs
     * onRegistered to have set context first.
     */
    protected void runOnMainThread(Runnable runnable) {
        Looper looper = context.getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(runnable);
    }


    public Object[] getChildren() {
        return children;
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * "frame" = {x, y, width, height} in dp, relative to the parent view.
     */
    public void setFrame(final HashMap<?, ?> frame) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                float d = density();
                // Example: at density 2, {x: 10, y: 5, width: 100.4, height: 50} places the view
                // at 20, 10 px and sizes it round(200.8) = 201 by 100 px; missing or non-numeric
                // entries count as 0.
                view.setX(number(frame.get("x")) * d);
                view.setY(number(frame.get("y")) * d);
                view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(number(frame.get("width")) * d),
                        Math.round(number(frame.get("height")) * d)));
            }
        });
    }

    private static float number(Object value) {
        return (value instanceof Number) ? ((Number) value).floatValue() : 0f;
    }

    /**
     * "children" = the references of the child views, in drawing order. New children are told
     * their new parent; children left out are detached.
     */
    public void setSubViewReferences(Object[] references) {
        final ArrayList<ParentedView> oldChildren = resolveChildren(children);
        final ArrayList<ParentedView> newChildren = resolveChildren(references);
        // Stored before the loops: setSuperView(null) calls back into removeChild here, which
        // rebuilds children from this field, so assigning afterwards would overwrite the new list
        // with the old one minus the child.
        children = references;
        for (ParentedView child : oldChildren) {
            if (!newChildren.contains(child) && child.getSuperView() == this) {
                child.setSuperView(null);
            }
        }
        for (ParentedView child : newChildren) {
            // A child taken from another parent is removed from that parent's list by
            // setSuperView.
            if (child.getSuperView() != this) {
                child.setSuperView(this);
            }
        }
        // Posted, so it runs after any pending view creation of the children.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.removeAllViews();
                for (ParentedView child : newChildren) {
                    // Android refuses to add a view that already has a parent, so it is detached
                    // first.
                    if (child.view.getParent() != null) {
                        ((ViewGroup) child.view.getParent()).removeView(child.view);
                    }
                    view.addView(child.view);
                }
            }
        });
    }

    public void setOpacity(final Number opacity) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(opacity.floatValue());
            }
        });
    }

    public void setUserInteractionEnabled(final Boolean enabled) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enabled);
                view.setClickable(enabled);
            }
        });
    }

    /**
     * "color" = {r, g, b} from 0 to 255 and an optional alpha a from 0 to 1.
     */
    public void setColor(HashMap<?, ?> color) {
        // Example: {r: 255, g: 128, b: 0, a: 0.5} gives alpha round(127.5) = 128 and argb(128,
        // 255, 128, 0); without "a" the color is fully opaque. The int is computed here, so only
        // it is captured.
        float alpha = color.containsKey("a") ? number(color.get("a")) : 1f;
        final int argb = Color.argb(Math.round(alpha * 255), Math.round(number(color.get("r"))),
                Math.round(number(color.get("g"))), Math.round(number(color.get("b"))));
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundColor(argb);
            }
        });
    }

    /**
     * {x, y} of the view on the screen, in dp.
     */
    public HashMap<String, Object> getAbsolutePosition() {
        int[] location = new int[2];
        // Runs on the calling thread rather than being posted, and reads whatever layout the view
        // has at that moment.
        view.getLocationOnScreen(location);
        HashMap<String, Object> position = new HashMap<>();
        // Pixels are divided by density, so 300 px at density 2 gives 150.0.
        position.put("x", location[0] / density());
        position.put("y", location[1] / density());
        return position;
    }

    /**
     * The view drawn into a width x height pixel PNG, as a data URL.
     */
    public String captureScreenShot(Number width, Number height) {
        // Each side is at least one pixel, since createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width.intValue()), Math.max(1, height.intValue()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // Scales the whole view into the bitmap, e.g. a 400 by 200 view drawn into 200 by 100
            // uses 0.5 on both axes; a view not yet laid out is drawn unscaled.
            canvas.scale(width.floatValue() / view.getWidth(), height.floatValue() / view.getHeight());
        }
        view.draw(canvas);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bitmap.recycle();
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
