/*
 * Turns channel data into rows of RadioButtons inside a given RadioGroup: display tabs, one group
 * of sort options per call, rank tabs and subtitle tabs. Each button is inflated from a layout and
 * given an id and a label. Its tag is either the tab's template or a ChannelKeyValue of key, value
 * id and name. Order and subtitle groups take their ids from counters on this instance that grow
 * by 10 and 100 after each call, so groups built in turn by one instance get separate id ranges.
 * Each of those calls checks one button through initOrderId. When FSChannelDimens.IS_ADJUST is
 * set, every button gets the larger text size and padding.
 */
package com.obrilor.video.pad.manager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.pad.R;
import com.obrilor.video.pad.domain.ChannelKeyValue;
import com.obrilor.video.pad.domain.ChannelMediaDisplayTab;
import com.obrilor.video.pad.utils.FSChannelDimens;
import com.obrilor.video.pad.utils.FSOpen;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class ChannelAddRadioButton {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Id of the button checked at the end of the latest addOrderView or addSubTitleView call; both
	 * methods write it.
	 */
	private int  initOrderId = 0;
	private int  initSubTitleId = 0;
	/**
	 * Base id for the next addOrderView group: 0 for the first call, 10 for the second, and so on.
	 */
	private int  index = 0;
	/**
	 * Base id for the next addSubTitleView group, stepping by 100 per call.
	 */
	private int  subTitleIndex = 0;
	
	public int getInitOrderId() {
		return initOrderId;
	}

	public void setInitOrderId(int initOrderId) {
		this.initOrderId = initOrderId;
	}

	public int getInitSubTitleId() {
		return initSubTitleId;
	}

	public void setInitSubTitleId(int initSubTitleId) {
		this.initSubTitleId = initSubTitleId;
	}

	

	public ChannelAddRadioButton (Context context) {
		mContext = context;
		// One inflater, reused for every button this instance creates.
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Adds one fixed-width button per tab, with ids 0 to size-1 matching list positions and the
	 * template as tag, plus a 1dp grey divider between neighbours. Three tabs give five children:
	 * button, divider, button, divider, button. A null or empty list leaves the group untouched.
	 */
	public void addMediaDispalyTabsView(List<ChannelMediaDisplayTab> channelMediaDisplayTabs,
			int tabRadioButtonWidth, RadioGroup channelTabs) {
		if(channelMediaDisplayTabs == null || channelMediaDisplayTabs.size() == 0)
			return;
		channelTabs.setOrientation(RadioGroup.HORIZONTAL);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabRadioButtonWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = channelMediaDisplayTabs.size();
		for(int i = 0 ;i<size ; i++ ) {
			ChannelMediaDisplayTab tab = channelMediaDisplayTabs.get(i);
			// Inflated with no parent, so layout attributes on the XML root are ignored; the
			// params set below decide the size.
			RadioButton radiobutton = (RadioButton)mInflater.inflate(R.layout.channel_tab_radiobutton, null);
			radiobutton.setId(i);
			radiobutton.setText(tab.getName());
			radiobutton.setTag(tab.getTemplate());
			 // 动态调整宽高
			if (FSChannelDimens.IS_ADJUST) {
				radiobutton.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				radiobutton.setPadding(0, FSChannelDimens.RADIOBUTTON_TOP_PADDING, 0, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
			}
			radiobutton.setLayoutParams(params);
			channelTabs.addView(radiobutton);
			
			// One density-independent pixel converted to screen pixels for the divider width.
			int widthV = FSScreen.dip2px(mContext, 1);
			// Skipping the last position keeps dividers only between buttons.
			if(i != (size-1)) {
				LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(widthV,LinearLayout.LayoutParams.MATCH_PARENT);
				View view = new View(mContext);
				view.setBackgroundColor(Color.parseColor("#c5c5c5"));
				view.setLayoutParams(paramsV);
				channelTabs.addView(view);
			}
		}
		
	}
	
	/**
	 * Builds one group of sort options with ids index+i and checks the option whose id equals
	 * orders.getSelected(), or else the first one. Ids stay separate from the next group's only
	 * while a group has at most 10 options: with 12, this group uses 0 to 11 and the next starts
	 * at 10.
	 */
	public void addOrderView(RadioGroup channelFilterTabs,FSBaseEntity.Order orders) {
		if(orders == null)
			return;
		List<FSBaseEntity.OrderOpt> options = orders.getOptions();
		if(options==null || options.isEmpty())
			return;
		
		channelFilterTabs.setOrientation(RadioGroup.HORIZONTAL);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The default checked id is this group's first button.
		setInitOrderId(index);
		int size = options.size();
		for(int i = 0 ;i<size; i++ ) {
			FSBaseEntity.OrderOpt opt = options.get(i);
			RadioButton radiobutton = (RadioButton)mInflater.inflate(R.layout.channel_order_radiobutton, null);
			radiobutton.setId(index+i);
			if (!TextUtils.isEmpty(opt.getId())) {
				// initOrderId changes only when an option id equals the selected code. If none
				// matches, the group's first button is checked.
				if (opt.getId().equals(orders.getSelected())) {
					setInitOrderId(index+i);
				}
			}
			radiobutton.setText(opt.getName());
			// The tag pairs the order's code with the option id and name, so a checked button
			// carries what identifies the choice.
			ChannelKeyValue keyValue = new ChannelKeyValue(orders.getCode(), opt.getId(), opt.getName());
			radiobutton.setTag(keyValue);
			if (FSChannelDimens.IS_ADJUST) {
				radiobutton.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				radiobutton.setPadding(FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING, 
						FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
			}
			radiobutton.setLayoutParams(params);
			channelFilterTabs.addView(radiobutton);
		}	
		// Runs after the loop so the id to check already belongs to a child of the group.
		channelFilterTabs.check(getInitOrderId());
		index +=10;
	}
	
	/**
	 * Adds wrap-content buttons with ids 0 to size-1, each tagged with the key "rank" and the
	 * tab's template as value. Unlike the other builders, it checks no button.
	 */
	public void addRankTabsView(List<ChannelMediaDisplayTab> channelRankDisplayTabs,
			RadioGroup channelRankTabs) {
		channelRankTabs.setOrientation(RadioGroup.HORIZONTAL);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = channelRankDisplayTabs.size();
		for(int i = 0 ;i<size ; i++ ) {
			ChannelMediaDisplayTab tab = channelRankDisplayTabs.get(i);
			RadioButton radiobutton = (RadioButton)mInflater.inflate(R.layout.channel_order_radiobutton, null);
			radiobutton.setId(i);
			radiobutton.setText(tab.getName());
			ChannelKeyValue keyValue = new ChannelKeyValue("rank", tab.getTemplate(), tab.getName());
			radiobutton.setTag(keyValue);
			if (FSChannelDimens.IS_ADJUST) {
				radiobutton.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				radiobutton.setPadding(FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING, 
						FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
			}
			radiobutton.setLayoutParams(params);
			channelRankTabs.addView(radiobutton);
		}
	}
	
	public void addSubTitleView(RadioGroup subTitlesView,FSSubTitlesEntity entity) {
		if(entity == null)
			return;
		List<FSSubTitlesEntity.Subtitle> options = entity.getSubtitles();
		if(options==null || options.isEmpty())
			return;
		// 移除模板未知的子标题
		for(int i=0; i<options.size();i++){
			if(FSOpen.OpenVideo.Template.getTemplate(options.get(i).getTemplate()) == FSOpen.OpenVideo.Template.UNKNOWN)
			{
				options.remove(i);
				i--;
			}
		}
		subTitlesView.setOrientation(RadioGroup.HORIZONTAL);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The size is read after filtering. If every subtitle was removed, no button is added and
		// check() runs with -1, clearing the selection.
		setInitOrderId(-1);
		int size = options.size();
		for(int i = 0 ;i<size; i++ ) {
			FSSubTitlesEntity.Subtitle opt = options.get(i);
			RadioButton radiobutton = (RadioButton)mInflater.inflate(R.layout.channel_order_radiobutton, null);
			// Ids start at subTitleIndex, so the second call's buttons are numbered from 100.
			radiobutton.setId(subTitleIndex+i);
			if (i == 0) {
				// The first remaining subtitle is the one checked.
				setInitOrderId(subTitleIndex+i);
			}
			radiobutton.setText(opt.getName());
			// Here the key is the subtitle's template rather than a fixed code.
			ChannelKeyValue keyValue = new ChannelKeyValue(opt.getTemplate(), opt.getId(), opt.getName());
			radiobutton.setTag(keyValue);
			if (FSChannelDimens.IS_ADJUST) {
				radiobutton.setTextSize(FSChannelDimens.TEXT_SIZE_BIG);
				radiobutton.setPadding(FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING, 
						FSChannelDimens.RADIOBUTTON_LEFT_PADDING, FSChannelDimens.RADIOBUTTON_TOP_PADDING);
			}
			radiobutton.setLayoutParams(params);
			subTitlesView.addView(radiobutton);
		}	
		subTitlesView.check(getInitOrderId());
		// Reserves the next block of 100 ids for a later subtitle group.
		subTitleIndex +=100;
	}
	
}
