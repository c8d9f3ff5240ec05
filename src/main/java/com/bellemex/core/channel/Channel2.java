package com.bellemex.core.channel;

import com.bellemex.message.RpcMessage;

/**
 * Something that can send a message to the other end of the channel.
 */
public interface Channel2 {
    void send(RpcMessage message);
}
