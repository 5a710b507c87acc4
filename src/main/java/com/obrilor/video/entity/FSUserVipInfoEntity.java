package com.obrilor.video.entity;

public class FSUserVipInfoEntity extends FSBaseEntity {

	private static final long serialVersionUID = 1149848236257823815L;

}
