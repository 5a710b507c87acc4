/*
 * Base type for items that can be opened; each subclass reports which open type it represents.
 */
package com.tencent.assistant.oem.superapp.openitem;

import com.tencent.assistant.oem.superapp.task.OpenManager.OpenType;

public abstract class OpenItem 
{
	public abstract OpenType getOpenType();
}
