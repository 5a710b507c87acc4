/*
 * Runs once in the background to resend install results cached in the install table from earlier
 * runs. It reads all rows and groups those of type 4 into one StatItem and those of type 6 into
 * another. Each group is sent through ReportManager.reportLocalItem, and then every row that was
 * included is deleted. If a send fails, onFinish writes the item's records into the stat database,
 * so they are not lost when the cached rows are removed.
 */
package com.tencent.assistant.oem.superapp.stat;

import android.util.Pair;

import com.tencent.assistant.oem.superapp.report.install.InstallRecord;
import com.tencent.assistant.oem.superapp.utils.ListUtils;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.util.Logger;

import java.util.ArrayList;
import java.util.List;

class CacheReportTask implements Runnable
{
    final InstallTracker owner;
    
    CacheReportTask(InstallTracker owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        Logger.debug("SDKInstallSTManager", ">>reportCacheData run start");
        List<Long> allIds = new ArrayList<Long>();
        // Each pair holds the table row id (first) and the parsed record (second); the ids of the
        // rows sent are collected in allIds.
        List<Pair<Long, InstallRecord>> models = owner.cache.queryAll();
        if (models == null)
        {
            // an empty table
            return;
        }

        Logger.debug("SDKInstallSTManager", ">>reportCacheData models = " + models);
        StatItem successItem = null;
        StatItem failedItem = null;
        // type 4: install success, type 6: install failed
        for (Pair<Long, InstallRecord> pair : models)
        {
            // Rows of any other type, and rows readRecord rejects (null), are neither sent nor
            // deleted.
            if (pair.second != null && pair.second.getType() == 4)
            {
                // Each StatItem is created lazily, so no item is sent for a type with no rows. For
                // example, three success rows and no failed rows give one item with three record
                // strings.
                if (successItem == null)
                {
                    successItem = new StatItem();
                    successItem.type = 4;
                    successItem.records = new ArrayList<String>();
                }
                Logger.debug("SDKInstallSTManager", ">>reportCacheData type = ST_TYPE_INSTALL_SUCCESS");
                successItem.records.add(pair.second.toRecordString());
                allIds.add(pair.first);
            }
            else if (pair.second != null && pair.second.getType() == 6)
            {
                if (failedItem == null)
                {
                    failedItem = new StatItem();
                    failedItem.type = 6;
                    failedItem.records = new ArrayList<String>();
                }
                Logger.debug("SDKInstallSTManager", ">>reportCacheData type = ST_TYPE_INSTALL_FAILED");
                failedItem.records.add(pair.second.toRecordString());
                allIds.add(pair.first);
            }
        }
        
        if (successItem != null)
        {
            Logger.debug("SDKInstallSTManager", ">>reportCacheData report success");
            // At most two reports are made, one per result type, and each goes through
            // pendingItems so a failure is saved to the stat database.
            ReportManager.getInstance().reportLocalItem(successItem);
        }
        if (failedItem != null)
        {
            Logger.debug("SDKInstallSTManager", ">>reportCacheData report failed");
            ReportManager.getInstance().reportLocalItem(failedItem);
        }

        // Rows are deleted right after they are handed to the reporter, without waiting for the
        // result; on failure, recovery relies on onFinish writing the records to the stat
        // database.
        if (!ListUtils.isEmpty(allIds))
        {
            owner.cache.deleteByIds(allIds);
        }
    }
}
