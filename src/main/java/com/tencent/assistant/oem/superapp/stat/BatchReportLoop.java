/*
 * Background loop that drains the batch statistics database. After an initial delay it repeatedly
 * reads every stored type and sends up to 50 rows per type as one StatItem. It then posts the
 * database row ids for that report id to the main thread, where ReportManager.onFinish can find
 * them and delete those rows on success. Between rounds it sleeps for the batch cycle.
 */
package com.tencent.assistant.oem.superapp.stat;

import com.tencent.assistant.db.table.StatDatabase.QueryResult;
import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.oem.superapp.utils.ParseUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.MainThreadHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BatchReportLoop implements Runnable
{
    final ReportManager owner;

    BatchReportLoop(ReportManager owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            // The first round waits for the configured batch delay (5000 ms when no timer config
            // is available), so startup work is not competing with reporting.
            Thread.sleep(owner.getBatchDelay());
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        // The loop never exits; an interrupt only logs its stack trace, and then the next sleep or
        // round goes ahead.
        while (true)
        {
            List<Integer> types = owner.dbStore.getTypes();
            // Types are sent in ascending order, so lower type numbers go out first within each
            // round.
            Collections.sort(types);
            for (Integer type : types)
            {
                // At most 50 rows are taken per type per round; any remaining rows wait for later
                // rounds, one cycle apart.
                QueryResult res = owner.dbStore.queryBatch(type,50);
                if (!ListUtils.isEmpty(res.records))
                {
                    StatItem item = new StatItem();
                    item.type = type;
                    item.records = res.records;
                    ArrayList<StatItem> items = new ArrayList<StatItem>();
                    items.add(item);
                    int reportId = owner.reporter.report(items);
                    Logger.info("SuperAppLog","一分钟轮询批量上报 type = "+type + " records = "+ParseUtils.toText(item.records));
                    // The id mapping is recorded on the main thread through StoreBatchResult; only
                    // onFinish deletes rows, and only for ids found in pendingIds.
                    MainThreadHandler.getInstance().post(new StoreBatchResult(this,reportId,res));
                }
            }
            try
            {
                // Sleeps for the batch cycle (15000 ms by default) before reading the database
                // again.
                Thread.sleep(owner.getBatchCycle());
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
}
