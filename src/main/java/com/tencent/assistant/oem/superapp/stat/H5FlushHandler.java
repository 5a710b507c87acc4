/*
 * Main-thread handler that flushes buffered H5 records. When message 1 arrives, it takes each
 * type's list out of ReportManager.h5Records in ascending type order and sends the list as one
 * StatItem. It stores a copy under the returned report id in pendingItems, so a failed send can be
 * written to the database by onFinish.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class H5FlushHandler extends Handler
{
    final ReportManager owner;

    H5FlushHandler(ReportManager owner,Looper looper)
    {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Message 1 is the debounced flush that cacheH5Record schedules; any other message, or an
        // empty buffer, does nothing.
        if(msg.what == 1 && !owner.h5Records.isEmpty())
        {
            Set<Integer>  keys = owner.h5Records.keySet();
            List<Integer> types = new ArrayList<Integer>(keys);
            Collections.sort(types);
            for(Integer type:types)
            {
                // Removing the list instead of reading it means that records cached after this
                // point go into a new list and are sent by a later flush.
                ArrayList<String> datas = owner.h5Records.remove(type);
                if(!ListUtils.isEmpty(datas))
                {
                    StatItem item = new StatItem(type,datas);
                    ArrayList<StatItem> items = new ArrayList<StatItem>();
                    items.add(item);
                    int reportId = owner.reporter.report(items);
                    // The pending copy shares the same records list object but is its own
                    // StatItem, keyed by the id of this report.
                    StatItem copy = new StatItem(item.type,item.records);
                    owner.pendingItems.put(reportId, copy);
                    Logger.info("SuperAppLog","立即上报H5 type = "+type + " record 条数 = "+datas.size() +" 内容 = "+ParseUtils.toText(datas));
                }
            }
        }
    }
    
}
