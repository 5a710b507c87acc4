/*
 * Sorts download tasks for episode lists. With a true constructor flag, a pair of P2P tasks is
 * ordered by parsed episode number: descending when both numbers pass
 * FSStringUtils.checkVarietyTask, ascending otherwise. A pair of aggregate tasks is ordered
 * ascending by number. Every other case falls back to ascending creation time, including mixed
 * task types or a false flag. Both arguments must be DownloadTask instances, because the fallback
 * casts them.
 */
package com.obrilor.video.pad.download;

import com.obrilor.video.download.DownloadTask;
import com.obrilor.video.download.tasks.AggregateDownloadTask;
import com.obrilor.video.download.tasks.P2pDownloadTask;
import com.obrilor.video.pad.utils.FSStringUtils;

import java.util.Comparator;

public class EpisodeNumComparator<T> implements Comparator<T> {

	/**
	 * Set from the constructor argument. When false, compare never looks at episode numbers.
	 */
	private boolean mIsDownloaded = false;

	public EpisodeNumComparator(boolean isDownloading) {
		mIsDownloaded = isDownloading;
	}
	@Override
	public int compare(T lhs, T rhs) {
		
		if (mIsDownloaded){
			if (lhs instanceof P2pDownloadTask && rhs instanceof P2pDownloadTask){
				P2pDownloadTask.P2pAttachObject attachlhs = (P2pDownloadTask.P2pAttachObject) ((DownloadTask) lhs).getAttachObject();
				P2pDownloadTask.P2pAttachObject attachrhs = (P2pDownloadTask.P2pAttachObject) ((DownloadTask) rhs).getAttachObject();
				String lhsEpisodeNum = attachlhs.getEpisodeNum();
				String rhsEpisodeNum = attachrhs.getEpisodeNum();
				// Both numbers must parse as int, or compare throws NumberFormatException, which
				// escapes through Collections.sort.
				int i = Integer.parseInt(lhsEpisodeNum);
				int j = Integer.parseInt(rhsEpisodeNum);
				if( FSStringUtils.checkVarietyTask(lhsEpisodeNum) && FSStringUtils.checkVarietyTask(rhsEpisodeNum) ){
					// 综艺按日期从大到小排序
					return (j-i);
				}
				else {
					// 非综艺从小到大排序
					return (i-j);
				}
			}
			else if (lhs instanceof AggregateDownloadTask && rhs instanceof AggregateDownloadTask){
				AggregateDownloadTask.AggregateAttachObject attachlhs = (AggregateDownloadTask.AggregateAttachObject) ((DownloadTask) lhs).getAttachObject();
				AggregateDownloadTask.AggregateAttachObject attachrhs = (AggregateDownloadTask.AggregateAttachObject) ((DownloadTask) rhs).getAttachObject();
				String lhsEpisodeNum = attachlhs.getEpisodeNum();
				String rhsEpisodeNum = attachrhs.getEpisodeNum();
				int i = Integer.parseInt(lhsEpisodeNum);
				int j = Integer.parseInt(rhsEpisodeNum);
				return (i - j); // 集数从小到大排序
			}
		}

		// 按创建时间升序排序
		long i = ((DownloadTask) lhs).getCreateTime();
		long j = ((DownloadTask) rhs).getCreateTime();
		// Long.compare returns -1, 0 or 1 rather than a difference. For example, create times 1000
		// and 2000 give -1, so the older task sorts first.
		return Long.compare(i, j);
	}

}
