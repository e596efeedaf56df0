// Stand-in for the Baidu trace SDK's OnStartTraceListener (not served by any registry): told that tracing started.
package com.baidu.trace;

public interface OnStartTraceListener {

	void onTraceCallback(int status, String message);

	void onTracePushCallback(byte type, String message);
}
