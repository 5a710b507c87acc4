/*
 * An open item whose open type is always the common type, carrying an optional title.
 */
package com.tencent.assistant.oem.superapp.openitem;

import com.tencent.assistant.oem.superapp.task.OpenManager.OpenType;

public class CommonOpenItem extends OpenItem
{
	public String title; 

	@Override
	public OpenType getOpenType()
	{
		return OpenType.OPEN_TYPE_COMMON;
	}

}
