package com.bellemex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellemex.bridge.context.BridgeValue;
import com.bellemex.bridge2.BridgeCallback;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.message.Event;
import com.bellemex.message.EventBuilder;

import java.util.ArrayList;

/**
 * Base for bridged views: holds the Android view, the bridge context, and the children as an array
 * of bridge reference strings.
 */
public class ViewBase implements BridgeCallback {

    protected Context context;
    protected Object[] children = new Object[]{};
    protected ViewGroup view;
    protected BridgeValue executionContext;


    /**
     * Rebuilds the children from the remaining references, then announces the new list to the
     * bridge as a "children" event.
     */
    public void removeChild(ParentedView childReference, ViewBase parentView) {
        ArrayList<ParentedView> existingChildren = resolveChildren(children);
        // Matches by equals on the resolved instance and removes only the first match.
        existingChildren.remove(childReference);
        Object[] newChildrenRefs = new Object[existingChildren.size()];
        for (int i = 0; i < newChildrenRefs.length; i++) {
            if (existingChildren.get(i) != null) {
                newChildrenRefs[i] = executionContext.getCallContext(existingChildren.get(i)).getReference();
            }
        }

        children = newChildrenRefs;
        CallContext context = executionContext.getCallContext(this);
        String contextRef = context.getReference();
        Event event = new EventBuilder().setMappingName(context.getDescriptor().getMappingName()).setReference(contextRef).setName("children").setValue(getChildren()).build();
        executionContext.sendEvent(event);
    }

    // Resolves child references to their view instances.
    private ArrayList<ParentedView> resolveChildren(Object[] children) {
        ArrayList<ParentedView> existingChildren = new ArrayList<>();
        for (Object reference : children) {
            // Every entry must be a String reference known to the execution context, or the cast
            // fails.
            existingChildren.add((ParentedView) executionContext.findByReference((String) reference).getInstance());
        }
        return existingChildren;
    }

    @Override
    public void setResult(BridgeValue context) {
        this.executionContext = context;
        this.context = (Context) context.get("context");
        // Keeps a view that already exists instead of replacing it with a plain FrameLayout.
        if (view == null) {
            view = new FrameLayout(this.context);
        }
    }

    @Override
    public void onCompleted() {
        // Completion drops all children and tells the bridge the list is now empty.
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
     * setResult to have set context first.
     */
    protected void runOnMainThread(Runnable runnable) {
        Looper looper = context.getMainLooper();
        Handler handler = new Handler(looper);
        handler.post(runnable);
    }


    public Object[] getChildren() {
        return children;
    }
}
