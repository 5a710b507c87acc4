/*
 * Response entity that holds one integer switch value; the field is fsSwitch because switch is a
 * Java keyword, and @JSONField binds both accessors to the key switch.
 */
package com.obrilor.video.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 通用开关配置Entity
 */
public class FSCommonSwitchEntity extends FSBaseEntity
{
	private static final long serialVersionUID = -3977796698045270981L;

	private int fsSwitch;

	@JSONField(name = "switch")
	public int getSwitch()
	{
		return fsSwitch;
	}

	@JSONField(name = "switch")
	public void setSwitch(int fsSwitch)
	{
		this.fsSwitch = fsSwitch;
	}

}
