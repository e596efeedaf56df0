// Stand-in for the Baidu trace SDK's OnStopTraceListener (not served by any registry): told that tracing stopped.
package com.baidu.trace;

public interface OnStopTraceListener {

	void onStopTraceSuccess();

	void onStopTraceFailed(int errorNo, String message);
}
