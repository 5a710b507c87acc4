/*
 * Computes used and free storage under the sdcard root through DownloadHelper and formats both
 * with two decimals. It then posts a Runnable that writes a "cached X G, Y G free" line and a fill
 * ratio into views looked up under the given root view. The counting methods must run before the
 * Runnable, otherwise the strings are still null; anysnUpdateSizeView does them in that order. The
 * Handler's handleMessage is empty, so only post() is used.
 */
package com.obrilor.video.pad.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.download.utils.DownloadHelper;
import com.obrilor.video.pad.R;

import java.text.DecimalFormat;

public class ContainSizeManager {
	Runnable ansynUpdateUi = new Runnable(){
		@Override
		public void run() {
			// Both views are looked up on every run, so the text is written only if the given root
			// currently contains them.
			sdcardView = (TextView) view.findViewById(R.id.available_space_tv);
			if(sdcardView != null)
			{		
                sdcardView.setText("已缓存"+obrilorStr+"G, 剩余"+freeStr+"G可用");
			}
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.available_space_bar);
			if(progressBar != null)
			{
				// Prevents division by zero: when both sizes are 0 the bar is set to 0.
				if(obrilor+free>0)
				{
					// Used over total; for example, 2 used and 6 free give 0.25, which becomes
					// setProgress(25).
					double progress = obrilor / (obrilor + free);
					
					if (0 == progress && free == 0)
                        progress = 10;
					//避免数字过小，去整数位调整
					progressBar.setProgress((int)(progress*100));
				}
				else
				{
					progressBar.setProgress(0);
				}
				
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler ansynUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	
	
	
	private DecimalFormat df = new DecimalFormat();
	
	private double obrilor;
	private String obrilorStr;
	
	private double free;
	private String freeStr;
		
	private TextView sdcardView;
	
	private View view;
	public ContainSizeManager(View view)
	{
		// Fixes exactly two decimals; for example, 3.5 formats as "3.50".
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);	
		this.view = view;
	}
	
	public void countFreeSize()
	{
		String sdcardRootDir = DownloadHelper.getSdcardRootPath();
		// The value is divided by 1024 before it is shown with the G label.
		free = DownloadHelper.getSdcardStorage(sdcardRootDir) / (1024);
		if(df != null)
		{
		    freeStr = df.format(free);
		}
	}
	
	public void countObrilorSize()
	{
		String sdcardRootDir = DownloadHelper.getSdcardRootPath();
		obrilor = DownloadHelper.getSdUsedStorage(sdcardRootDir) / (1024);
		if(df != null)
		{								
			obrilorStr = df.format(obrilor);
		}
	}
	public void ansynHandlerSdcardSize()
	{
		anysnUpdateSizeView();
	}
	
	public void anysnUpdateSizeView()
	{
		countObrilorSize();
		countFreeSize();
		ansynUpdateHandler.post(ansynUpdateUi);
	}
}
