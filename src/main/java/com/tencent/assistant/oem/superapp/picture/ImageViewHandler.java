/*
 * Runs ZoomImageView's delayed work on the thread that created it: message 0 delivers a pending
 * single click to the view's listener, message 1 starts the scrollbar fade.
 */
package com.tencent.assistant.oem.superapp.picture;

import android.os.Handler;
import android.os.Message;

/**
 * 用于延迟处理单击和滚动条淡出
 */
class ImageViewHandler extends Handler 
{
	final ZoomImageView owner;

	ImageViewHandler(ZoomImageView img)
	{
		super();
		this.owner = img;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 0 )
		{
			if ( owner.clickListener != null )
			{
				owner.clickListener.onClick(owner);
			}
		}
		else if (msg.what == 1)
		{
			owner.fadeOutScrollbars();
		}
	}
}
