package com.obrilor.video.pad.play;

/**执行媒体播放需要执行的功能接口<BR>
 * 执行媒体播放需要执行的功能接口
 */
public interface FSPlayerMsger{
	/**Description 判断当前是否有上一个<BR>
	 * 判断当前是否有上一个
	 * @return
	 */
	boolean hasPre();
	/**Description 判断当前是否有下一个<BR>
	 *判断当前是否有下一个
	 * @return
	 */
	boolean hasNext();
	
	/**Description 播放前一格<BR>
	 * 播放前一个
	 * 
	 */
	void playPrevious();
	
	/**Description 播放后一个<BR>
	 * 播放后一个
	 */
	void playNext();
	
	/**Description 显示全屏模式<BR>
	 * 显示全屏模式
	 */
	void dispFlScrnModel();
	
	/**Description 显示小屏模式<BR>
	 * 显示小屏模式
	 */
	void dispSmlScrnModel(boolean isHiddenView);
	
	/**Description 完成播放<BR>
	 * 完成播放
	 */
	void onComplete();
}
