/*
 * A view that knows its parent view and reports parent changes over the bridge. setSuperView sends
 * a "parent" event carrying the new parent's reference, or null. It then removes this view from
 * the old parent's children, which sends that parent's own "children" event, and only then records
 * the new parent. ViewBase.setSubViewReferences drives it when a parent's child list changes, and
 * onCompleted uses it to detach.
 */
package com.bellemex.view;

import com.bellemex.bridge.descriptor.Access;
import com.bellemex.bridge.descriptor.BridgeType;
import com.bellemex.bridge.descriptor.CallContext;
import com.bellemex.bridge.descriptor.ClassDescriptor;
import com.bellemex.bridge.descriptor.MethodDescriptor;
import com.bellemex.bridge.descriptor.RpcPropertyDescriptor;
import com.bellemex.message.Event;
import com.bellemex.message.EventBuilder;

public class ParentedView extends ViewBase {

    private ViewBase superView;

    /**
     * Declares the properties and instance methods the bridge exposes for "wisp.ui.View", each
     * tied to the named setter or method that carries it out.
     */
    public static ClassDescriptor buildDescriptor() {
        ClassDescriptor classDescriptor = new ClassDescriptor(ParentedView.class, "wisp.ui.View");
        classDescriptor.addProperty(new RpcPropertyDescriptor("frame", Access.READ_WRITE, "setFrame", BridgeType.HASHMAP));
        classDescriptor.addProperty(new RpcPropertyDescriptor("children", Access.READ_WRITE, "setSubViewReferences", BridgeType.ARRAY));
        classDescriptor.addProperty(new RpcPropertyDescriptor("parent", Access.READ_ONLY, "setSuperView", BridgeType.INSTANCE));
        classDescriptor.addProperty(new RpcPropertyDescriptor("opacity", Access.READ_WRITE, "setOpacity", BridgeType.NUMBER));
        classDescriptor.addProperty(new RpcPropertyDescriptor("userInteractionEnabled", Access.READ_WRITE, "setUserInteractionEnabled", BridgeType.BOOLEAN));
        classDescriptor.addProperty(new RpcPropertyDescriptor("color", Access.READ_WRITE, "setColor", BridgeType.HASHMAP));
        classDescriptor.addInstanceMethod(new MethodDescriptor("getAbsolutePosition", "getAbsolutePosition"));
        classDescriptor.addInstanceMethod(new MethodDescriptor("screenshot", "captureScreenShot", BridgeType.NUMBER, BridgeType.NUMBER));
        return classDescriptor;
    }

    public void setSuperView(ViewBase viewComponent) {


        CallContext callContext = executionContext.getCallContext(this);
        Event event = new EventBuilder()
                .setName("parent")
                .setMappingName(callContext.getDescriptor().getMappingName())
                .setReference(callContext.getReference())
                .setValue((viewComponent == null) ? null : (Object) executionContext.getCallContext(viewComponent).getReference())
                .build();
        executionContext.sendEvent(event);


        // superView must still point at the old parent here; assigning it first would make the
        // view remove itself from its new parent.
        if (superView != null) {
            superView.removeChild(this, viewComponent);
        }
        superView = viewComponent;
    }

    @Override
    public void onCompleted() {
        setSuperView(null);
    }

    public ViewBase getSuperView() {
        return superView;
    }
}
