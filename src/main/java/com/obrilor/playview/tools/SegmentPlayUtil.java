/*
 * Treats a list of segment addresses as one continuous video. Segment durations, given in seconds,
 * are summed into a total in milliseconds. The current URL is tracked so callers can advance
 * segment by segment. Local positions are mapped to overall ones, and an overall position back to
 * a segment and offset. mCurrentUrl starts null, so setCurrentUrl must come before getNextUrl or
 * isPlayLastSegmentUrl.
 */
package com.obrilor.playview.tools;

import com.obrilor.video.entity.AggregateUrlListEntity;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class SegmentPlayUtil {
	private static final String TAG = "SegmentPlayUtil";
	private List<AggregateUrlListEntity.Address> mAddressList;
	private String mCurrentUrl;
	/**
	 * Stays 0 for a null list or a list with only one segment.
	 */
	private int mTotalDuration = 0;
	
	public SegmentPlayUtil(List<AggregateUrlListEntity.Address> list) {
		mAddressList = list;
		mTotalDuration = initTotalDuration();
	}
	
	public String getNextUrl() {
		try {
			for(int i=0; i < mAddressList.size(); i++) {
				AggregateUrlListEntity.Address ads = mAddressList.get(i);
				// Returns the URL after the current one; null when the current one is last, not
				// found, or the list is null (the exception is caught).
				if(ads.getUrl().equals(mCurrentUrl) && (i+1) < mAddressList.size()) {
					mCurrentUrl = mAddressList.get(i+1).getUrl();
					return mCurrentUrl;
				}
			}
		}catch (Exception e) {
			FSLogcat.d(TAG, e.getMessage());
		}
		return null;
	}
	
	private int initTotalDuration() {
		if(mAddressList != null && mAddressList.size() > 1) {
			try {
				int i= 0;
				for(AggregateUrlListEntity.Address ads : mAddressList) {
					// Each segment is truncated to whole milliseconds separately: 10.5 s becomes
					// 10500.
					int dura =(int)(ads.getDuration() * 1000);
					i += dura;
				}
				return i;
			} catch (Exception e) {
				FSLogcat.d(TAG, e.getMessage());
			}
		}
		return 0;
	}
	
	public int getCurrentPosition(int currentPosition) {
		
		// Each preceding segment adds its length plus 1 ms: with segments of 10 s and 20 s,
		// position 5000 in the second gives 10001 + 5000 = 15001.
		return getRealStartPosByUrl(mCurrentUrl) + currentPosition;
	}
	
	public int getDuration() {
	    return mTotalDuration;
	}
	
	public String getCurrentUrl() {
	    return mCurrentUrl;
	}
	
	public void setCurrentUrl(String url){
		mCurrentUrl = url;
	}
	
	public boolean isPlayLastSegmentUrl(){
		// Throws if no current URL has been set or the list is empty.
		return mCurrentUrl.equals(mAddressList.get(mAddressList.size()-1).getUrl());
	}
	
	private int getPlayedDuration(String url) {
		try {
			int start = 0;
			for(AggregateUrlListEntity.Address ads : mAddressList) {
				if(!ads.getUrl().equals(url)) {
					// Sums the lengths before the given URL without the extra millisecond; returns
					// 0 if the URL is absent.
					start += ads.getDuration() * 1000;
				}else {
					return start;
				}
			}
		}catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
		return 0;
	}
	
	public PlayEntity getUrlByPlayPos(int pos) {
		// A single segment passes the position through unchanged. Otherwise it walks cumulative
		// end times and uses the first segment ending at or after pos: with 10 s and 20 s
		// segments, pos 15000 lands in the second at offset 5000. A position past the end, or an
		// empty list, gives null.
		if(mAddressList.size() == 1) {
			return new PlayEntity(mAddressList.get(0).getUrl(), pos);
		}else {
			try {
				int start = 0;
				for (AggregateUrlListEntity.Address ads : mAddressList) {
					int dura = (int) (ads.getDuration() * 1000);
					start += dura;
					if (pos <= start) {
						int rp = pos - (start - dura);
						return new PlayEntity(ads.getUrl(), rp);
					}
				}
			} catch (Exception e) {
				FSLogcat.d(TAG, e.getMessage());
			}
		}
		return null;
	}
	
	private int getRealStartPosByUrl(String url) {
		try {
			int start = 0;
			for(AggregateUrlListEntity.Address ads : mAddressList) {
				if(!ads.getUrl().equals(url)) {
					start += (ads.getDuration() * 1000 + 1);
				}else {
					return start;
				}
			}
		}catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
		return 0;
	}
	
	
	public static class PlayEntity {
		private final String url;
		private final int pos;

		public PlayEntity(String url, int pos) {
			this.url = url;
			this.pos = pos;
		}

		public String getUrl() {
			return url;
		}

		public int getPlayPos() {
			return pos;
		}
	}

}
