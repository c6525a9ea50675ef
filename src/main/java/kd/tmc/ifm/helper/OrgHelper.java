/*
 * Works out which organizations a user may see under a fixed permission item of the "mon" app, and
 * picks one main organization from a set of them. The main organization must sit in the default
 * org-structure view with tree type "08" and also have a cash management setup with a nonzero
 * standard currency and exchange rate table. Among those, the shallowest level wins, with ties
 * broken by org number.
 */
package kd.tmc.ifm.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class OrgHelper {

    private static final String ALGO = "kd.tmc.mon.mobile.data.OrgHelper";

    public static Set<Long> getPermOrgs() {
        // The request user id is parsed into a Long, so a non-numeric id throws
        // NumberFormatException here.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        return getPermOrgs(userId);
    }

    public static Set<Long> getPermOrgs(Long userId) {
        String permItem = "mon_index_card_m";
        String appId = AppMetadataCache.getAppInfo("mon").getId();
        // The authorized ids are copied into a new HashSet, so callers get a mutable set they can
        // change freely.
        return new HashSet<>(TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, permItem, "47150e89000000ac"));
    }

    /**
     * Joins org-structure rows with cash management init rows on org and sorts by level, then
     * number, keeping the first row. For example, orgs at levels 2 and 3 both qualify, so the
     * level-2 org is returned. If no org meets every filter, 0 is returned.
     */
    public static long getMainEntityOrgId(Set<Long> orgIdLst) {
        QFilter orgFilters = new QFilter("org", "in", orgIdLst);
        QFilter treeTypeFilter = new QFilter("view.treetype","=","08");
        QFilter defaultViewFilter = new QFilter("view.isdefault","=",true);
        QFilter exRateFilter = new QFilter("exratetable","!=",0L);
        QFilter curFilter = new QFilter("standardcurrency","!=",0L);
        long mainOrgId = 0L;
        // Try-with-resources closes all three datasets, including the joined result, even when the
        // query fails.
        try (DataSet orgDataSet = QueryServiceHelper.queryDataSet(ALGO,"bos_org_structure", "org,org.number,level",
                new QFilter[]{orgFilters,treeTypeFilter,defaultViewFilter}, null);
             DataSet exDataSet = QueryServiceHelper.queryDataSet(ALGO,"cas_cashmgtinit", "org,standardcurrency,exratetable",
                     new QFilter[]{orgFilters,exRateFilter,curFilter}, null);
             DataSet resultDataSet = exDataSet.join(orgDataSet, JoinType.INNER).on("org","org")
                     .select(new String[]{"org","level","org.number","standardcurrency","exratetable"}).finish()
                     .orderBy(new String[]{"level asc","org.number asc"}).top(1)
        ){
            // Because of top(1), this loop runs at most once, so mainOrgId ends up as the single
            // best match or stays 0.
            for (Row row : resultDataSet) {
                mainOrgId = row.getLong("org");
            }
        }
        return mainOrgId;
    }
}
