/*
 * Loads bank account records by id or by a set of organizations, limited to accounts in normal or
 * closing status, and splits account ids into two groups. The default field list (id,
 * issetbankinterface, finorgtype) is exactly what dealBankAccounts reads, so lists loaded with it
 * can be passed straight to that method. The split depends on a system data-source setting and,
 * for values other than A or B, on each account's own fields.
 */
package kd.tmc.ifm.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BankAccountHelper {
    private static final Log logger = LogFactory.getLog(BankAccountHelper.class);

    public static DynamicObject getBankAccounts(Long bankAccountId){
        String fields = "id,issetbankinterface,finorgtype";
        // Loaded from cache by primary key, and the result carries only the three listed fields.
        return BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", fields,
                new QFilter("id", QCP.equals, bankAccountId).toArray());
    }

    public static List<Object> getBankAccountsPkByOrgs(Set orgIds){
        // Filters on the company field directly, unlike getAllBankAccountsByOrgs, which builds a
        // base-data filter from the organizations.
        QFilter[] filters = new QFilter[]{
                new QFilter("company", QCP.in, orgIds),
                new QFilter("acctstatus", QCP.in, new String[]{"normal","closing"})
        };
        return QueryServiceHelper.queryPrimaryKeys("bd_accountbanks", filters, null, -1);
    }

    public static List<DynamicObject> getBankAccountsByOrgs(Set orgIds){
        QFilter[] filters = new QFilter[]{
                new QFilter("company", QCP.in, orgIds),
                new QFilter("acctstatus", QCP.in, new String[]{"normal","closing"})
        };
        String fields = "id,issetbankinterface,finorgtype";
        Map<Object, DynamicObject> accountBanks = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", fields, filters);
        // The map's values are copied into a new list, so callers may modify the returned list.
        return new ArrayList<>(accountBanks.values());
    }

    public static List<DynamicObject> getAllBankAccountsByOrgs(Set<Long> orgList) {
        return getAllBankAccountsByOrgs(orgList, "id,issetbankinterface,finorgtype", null);
    }

    public static List<DynamicObject> getAllBankAccountsByOrgs(Set<Long> orgList, String fields) {
        return getAllBankAccountsByOrgs(orgList, fields, null);
    }

    public static List<DynamicObject> getAllBankAccountsByOrgs(Set<Long> orgList, String fields, QFilter[] otherFilters) {
        // A null or empty org set returns a new empty list without querying. Extra filters are
        // appended after the org and status conditions, and the log records the org ids and the
        // loaded account ids.
        if (orgList != null && !orgList.isEmpty()) {
            QFilter accountFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", new ArrayList(orgList), true);
            QFilter statusFilter = new QFilter("acctstatus", QCP.in, new String[]{"normal", "closing"});
            QFilter[] basicFilters = new QFilter[]{accountFilter, statusFilter};
            Map<Object, DynamicObject> accountBanks = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", fields, ArrayUtils.addAll(basicFilters, otherFilters));
            logger.info(String.format("[TMC-MON-MB]BankAccountHelper getAllBankAccountsByOrgs orgIdList:%s,bankAccountIdList:%s", SerializationUtils.toJsonString(orgList), SerializationUtils.toJsonString(accountBanks.keySet())));
            return new ArrayList<>(accountBanks.values());
        } else {
            return new ArrayList<>();
        }
    }
    /**
     * Returns a map in which both keys, accountIdsBank and accountIdsNoBank, are always present,
     * possibly empty. The sets drop duplicate ids.
     */
    static Map<String, Set<Long>> dealBankAccounts(List<DynamicObject> bankAccounts) {
        Set<Long> accountIdsBank = new HashSet<>();
        Set<Long> accountIdsNoBank = new HashSet<>();
        String dataSource = (String) SystemParamHelper.getDataSource();
        // Data source "A" puts every account in the bank set and "B" puts every account in the
        // no-bank set, ignoring the account fields.
        if (StringUtils.equals("A", dataSource)) {
            accountIdsBank.addAll(bankAccounts.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        } else if (StringUtils.equals("B", dataSource)) {
            accountIdsNoBank.addAll(bankAccounts.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        } else {
            // Otherwise an account goes to no-bank only when finorgtype is not "1" and
            // issetbankinterface is false. For example, finorgtype "2" without an interface goes
            // to no-bank, while finorgtype "1" goes to bank whatever the flag. Each account must
            // carry both fields, as the default field list loads them.
            for (DynamicObject bankAcct : bankAccounts) {
                if (!bankAcct.getString("finorgtype").equals("1") && !bankAcct.getBoolean("issetbankinterface")) {
                    accountIdsNoBank.add(bankAcct.getLong("id"));
                } else {
                    accountIdsBank.add(bankAcct.getLong("id"));
                }
            }
        }

        Map<String, Set<Long>> map = new HashMap<>();
        map.put("accountIdsBank", accountIdsBank);
        map.put("accountIdsNoBank", accountIdsNoBank);
        return map;

    }
}
