/*
 * Resolution helpers for aggregate playback: converting codes to Chinese labels and back, ordering
 * codes best first, choosing the resolution from the saved preference, and picking the segment
 * address list for that choice. getResolutionUrls relies on getSelResolutions, which in turn uses
 * FormatComparator.
 */
package com.obrilor.playview.tools;

import android.text.TextUtils;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.AggregateInfo;
import com.obrilor.video.entity.AggregateUrlListEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlayerResolutionUtils {

	public static String convertFormatEnToCH(String str) {
		// Unknown input maps to an empty string; a null input throws.
		return str.equals(NPlayerConstant.FS_EN_FLUENT) ? NPlayerConstant.FS_CH_FLUENT
				: str.equals(NPlayerConstant.FS_EN_NORMAL) ? NPlayerConstant.FS_CH_NORMAL
						: str.equals(NPlayerConstant.FS_EN_HIGH) ? NPlayerConstant.FS_CH_HIGH
								: str.equals(NPlayerConstant.FS_EN_SUPER) ? NPlayerConstant.FS_CH_SUPER : "";
	}

	public static String convertFormatCHToEn(String str) {
		return str.equals(NPlayerConstant.FS_CH_FLUENT) ? NPlayerConstant.FS_EN_FLUENT
				: str.equals(NPlayerConstant.FS_CH_NORMAL) ? NPlayerConstant.FS_EN_NORMAL
						: str.equals(NPlayerConstant.FS_CH_HIGH) ? NPlayerConstant.FS_EN_HIGH
								: str.equals(NPlayerConstant.FS_CH_SUPER) ? NPlayerConstant.FS_EN_SUPER : "";
	}

	public static void sortResolutions(List<String> list) {
		Collections.sort(list, new FormatComparator());
	}

	/**
	 * Keeps the saved preference if the list offers it. Otherwise it sorts the caller's list in
	 * place, best first, and takes the first entry; an empty list throws.
	 */
	public static String getSelResolutions(List<String> resos) {
		String sp_sel = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AGGREGATE_RESOLUTION);
		if (!resos.contains(sp_sel)) {
			Collections.sort(resos, new FormatComparator());
			sp_sel = resos.get(0);
		}
		return sp_sel;
	}

	public static List<AggregateUrlListEntity.Address> getResolutionUrls(AggregateInfo info) {
		List<AggregateUrlListEntity.Address> list = null;
		// Non-crack playback takes the addresses straight from the script result. Crack playback
		// picks the segment list for the chosen resolution; an unrecognised code leaves the result
		// null.
		if (!info.getCrackType().equals(NPlayerConstant.PLAY_CRACK)) {
			list = info.getJsResult().getAddresses();
		} else {
			String reso = getSelResolutions(info.getCrackResult().getFormat());
			if (!TextUtils.isEmpty(reso)) {
				if (reso.equals(NPlayerConstant.FS_EN_SUPER)) {
					list = info.getCrackResult().getSeg().getSuperRes();
				} else if (reso.equals(NPlayerConstant.FS_EN_HIGH)) {
					list = info.getCrackResult().getSeg().getHigh();
				} else if (reso.equals(NPlayerConstant.FS_EN_NORMAL)) {
					list = info.getCrackResult().getSeg().getNormal();
				} else if (reso.equals(NPlayerConstant.FS_EN_FLUENT)) {
					list = info.getCrackResult().getSeg().getFluent();
				}
			}
		}
		return list;
	}

	static class FormatComparator implements Comparator<String> {
		private HashMap<String, Integer> mIndex = new HashMap<String, Integer>();

		public FormatComparator() {
			mIndex.put(NPlayerConstant.FS_EN_FLUENT, 1);
			mIndex.put(NPlayerConstant.FS_EN_NORMAL, 2);
			mIndex.put(NPlayerConstant.FS_EN_HIGH, 3);
			mIndex.put(NPlayerConstant.FS_EN_SUPER, 4);
		}

		@Override
		public int compare(String lhs, String rhs) {
			int re = 0;
			try {
				// Comparing the right rank to the left sorts higher ranks first, so [fluent,
				// super, high] becomes [super, high, fluent]. An unknown code has no rank; the
				// resulting exception is swallowed and the pair counts as equal.
				re = mIndex.get(rhs).compareTo(mIndex.get(lhs));
			} catch (Exception e) {
				// print no error info.
			}

			return re;
		}
	}
}
