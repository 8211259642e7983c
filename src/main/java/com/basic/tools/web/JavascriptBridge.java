package com.basic.tools.web;

/**
 * Native object handed to the web page; its methods are reached from JavaScript under the
 * interface name.
 */
public interface JavascriptBridge {
    String getInterfaceName();
}
