/*
 * Evaluated by the SDK (bridge/WebViewBridge) in the controller page once it has loaded. It links
 * the page to the native "sdk" interface: wisp.rpc.send(method, params, callback) posts a message,
 * native messages arrive through wisp.rpc.message('<json>'), and the channel is opened with the
 * ".handshake" request, before which native messages are held back.
 */
(function (w) {
    var wisp = w.wisp = w.wisp || {};
    var rpc = wisp.rpc = wisp.rpc || {};
    var handlers = rpc.handlers = rpc.handlers || [];
    var pending = {};
    var lastId = 0;

    if (!rpc.send) {
        rpc.send = function (method, params, callback) {
            var message = {method: method, params: params || []};
            if (callback) {
                message.id = 'c' + (++lastId);
                pending[message.id] = callback;
            }
            w.sdk.message(JSON.stringify(message));
        };
    }

    if (!rpc.message) {
        rpc.message = function (text) {
            var message = JSON.parse(text);
            var callback = message.id !== undefined ? pending[message.id] : undefined;
            if (callback && (message.result !== undefined || message.error !== undefined)) {
                delete pending[message.id];
                callback(message.error, message.result);
                return;
            }
            for (var i = 0; i < handlers.length; i++) {
                handlers[i](message);
            }
        };
    }

    rpc.send('.handshake', [], function () {
        rpc.ready = true;
    });
})(window);
