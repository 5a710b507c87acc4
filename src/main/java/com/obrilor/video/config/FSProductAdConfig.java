/*
 * Fetches one activity entity per fixed product code from the server and keeps them in memory for
 * lookup by code. getInstance registers four codes the first time it builds the instance, and init
 * sends one request per code. Each successful response stores its entity under that code. Failed
 * requests are ignored, so getEntity returns null for a code until its response has arrived.
 */
package com.obrilor.video.config;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAppActivityEntity;
import com.obrilor.video.exception.FSDasException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product广告管理类<br />
 */
public class FSProductAdConfig {
	private final String TAG = "FSProductAdConfig";
	private Map<String, FSAppActivityEntity> entites = new HashMap<String, FSAppActivityEntity>();
	/**
	 * Static and filled only when getInstance first creates the instance, so calling init on a
	 * constructor-made instance before that sends no requests.
	 */
	private static List<String> codes = new ArrayList<String>();

	private static FSProductAdConfig instance = null;
	public static final String PRODUCT_PURCHASE = "a-py01";
	public static final String PRODUCT_VIP1 = "a-pl-vip01";
	public static final String PRODUCT_VIP2 = "a-pl-vip02";
	public static final String PRODUCT_VIP3 = "a-pl-vip03";

	public FSProductAdConfig() {
	}

	public static FSProductAdConfig getInstance() {
		if (instance == null) {
			instance = new FSProductAdConfig();
			codes.add(PRODUCT_PURCHASE);
			codes.add(PRODUCT_VIP1);
			codes.add(PRODUCT_VIP2);
			codes.add(PRODUCT_VIP3);
		}

		return instance;
	}
	
	public void init() {
		for(String code : codes) {
			loadConfigAD(code);
		}
	}

	public void loadConfigAD(final String code) {
		try {
			FSDas.getInstance().get(
					FSDasReq.PO_APP_ACTIVITY,
					FSHttpParams.newParams().put("code", code),
					new FSHandler() {
						@Override
						public void onSuccess(SResp sresp) {
							FSAppActivityEntity entity = (FSAppActivityEntity) sresp
									.getEntity();
							// A repeated load for the same code replaces the earlier entity.
							entites.put(code, entity);
						}

						@Override
						public void onFailed(EResp eresp) {
						}
					}, false);
		} catch (FSDasException e) {
			e.printStackTrace();
		}
	}

	public FSAppActivityEntity getEntity(String code) {
		if(code != null && !TextUtils.isEmpty(code))
			return entites.get(code);
		else
			return null;
	}
	
}
