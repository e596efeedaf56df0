// Stand-in for the Baidu trace SDK's Trace (not served by any registry): names the entity (vehicle) whose track is recorded.
package com.baidu.trace;

import android.content.Context;

public class Trace {

	final String entityName;

	/** The service id and trace type are not used: the stand-in keeps one track per entity name. */
	public Trace(Context context, long serviceId, String entityName, int traceType) {
		this.entityName = entityName;
	}
}
