package com.baidu.apistore.sdk.network;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Baidu ApiStore SDK's request parameters: the pairs sent with a call.
 */
public class Parameters extends LinkedHashMap<String, String> {
}
