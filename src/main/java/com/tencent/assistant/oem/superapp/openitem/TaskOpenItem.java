/*
 * An open item of the task type that wraps a single RecordData, which may be null.
 */
package com.tencent.assistant.oem.superapp.openitem;

import com.tencent.assistant.oem.superapp.task.OpenManager.OpenType;

public class TaskOpenItem extends OpenItem
{
	public RecordData record = null;
	
	public TaskOpenItem(RecordData record)
	{
		this.record = record;
	}

	@Override
	public OpenType getOpenType()
	{
		return OpenType.OPEN_TYPE_TASK;
	}

}
