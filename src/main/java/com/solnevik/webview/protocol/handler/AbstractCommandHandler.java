package com.solnevik.webview.protocol.handler;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.webview.CommonWebView;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles the page commands it registers; CommonWebView hands each such command to it.
 */
public abstract class AbstractCommandHandler {

    private final Set<String> commands = new HashSet<>();

    protected void registerCommand(String command) {
        commands.add(command);
    }

    public Set<String> getCommands() {
        return commands;
    }

    /**
     * @param argParams holds the command's raw (still URL-encoded) query under "argString"
     */
    public abstract Object handleCommand(CommonWebView view, String command, JSONObject params, JSONObject argParams);
}
