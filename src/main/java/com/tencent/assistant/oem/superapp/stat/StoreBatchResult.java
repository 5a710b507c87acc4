/*
 * Main-thread task that records which database row ids were sent under a report id, so
 * ReportManager.onFinish can delete those rows once the report succeeds.
 */
package com.tencent.assistant.oem.superapp.stat;

import com.tencent.assistant.db.table.StatDatabase.QueryResult;

class StoreBatchResult implements Runnable
{
    final BatchReportLoop loop;
    final int reportId;
    final QueryResult result;
    StoreBatchResult(BatchReportLoop outter,int reportId,QueryResult result)
    {
        super();
        this.loop = outter;
        this.reportId = reportId;
        this.result = result;
    }
    @Override
    public void run()
    {
        loop.owner.pendingIds.put(reportId, result.ids);
    }
    
}
