/*
 * Helpers for inner accounts. They find which entities reference a record, and build a message
 * naming them. They find the metadata entities that point at a basedata type stored in the same
 * physical table. They build bill-status filters for cash bills tied to a bank account. They copy
 * an inner account's fields onto its linked bank account and save it in its own transaction. They
 * push an enable status to interface objects, and they map bank-account field names to
 * inner-account field names. getRefEntityNames(String) runs loadSameTableObjectTypes and then
 * loadObjectTypeRefs, while both bill loaders depend on getQfilters.
 */
package kd.tmc.ifm.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 内部账户帮助类
 */

public class InnerAcctHelper {

    /**
     * Holds the six entity ids added in the static block. It is public, non-final and mutable, so
     * any element another class adds or removes is seen by every later reader.
     */
    public static List<String> INNERACCT_IGNORE_REF_ON_DELETE = new ArrayList<>(4);

    /**
     * Holds the four entity ids added in the static block. It is shared and mutable in the same
     * way as the inner-account list.
     */
    public static List<String> BANKACCT_IGNORE_REF_ON_DELETE = new ArrayList<>(4);

    static {
        INNERACCT_IGNORE_REF_ON_DELETE.add("ifm_inneracctbal");
        INNERACCT_IGNORE_REF_ON_DELETE.add("cas_bankvccheck");
        INNERACCT_IGNORE_REF_ON_DELETE.add("bd_accountbanks");
        INNERACCT_IGNORE_REF_ON_DELETE.add("am_accountbank");
        INNERACCT_IGNORE_REF_ON_DELETE.add("am_acctbank_schedule");
        INNERACCT_IGNORE_REF_ON_DELETE.add("ifm_inneraccountinit");

        BANKACCT_IGNORE_REF_ON_DELETE.add("bei_bankbalance");
        BANKACCT_IGNORE_REF_ON_DELETE.add("ifm_accountbalance");
        BANKACCT_IGNORE_REF_ON_DELETE.add("ifm_inneracctbal");
        BANKACCT_IGNORE_REF_ON_DELETE.add("cas_bankvccheck");

    }

    /**
     * The base query ends with a trailing space and no where clause, so loadObjectTypeRefs appends
     * its own condition directly after it. It also contains no literal percent sign, which matters
     * because the multi-id branch passes it through String.format.
     */
    private static final String SQL_READOBJECTTYPEREF =
            "select t1.FObjectTypeId, t1.FTableName, t1.FFieldName, t3.FDBRoute, t4.ftablename as fmaintable, t1.fassttypeid, t1.FSqlLoadIdByTime "
                    + " from t_meta_objecttyperef t1 inner join t_meta_entitydesign t2 on (t1.FObjectTypeId = t2.FNumber)"
                    + " left join t_meta_bizapp t3 on (t2.fbizappid = t3.fid)"
                    + " left join t_meta_mainentityinfo t4 on (t1.FObjectTypeId = t4.fid) ";

    /**
     * Joins the names with commas inside the localized template, e.g. ["A","B"] becomes the
     * template with "A,B" in the quotes. An empty list gives null rather than an empty string, so
     * callers must test for null before showing it.
     */
    public static String buildRefMessage(List<String> billNames) {
        if (!billNames.isEmpty()) {
            return String.format(ResManager.loadKDString("“%s”引用该账户", "InnerAcctHelper_0", "tmc-ifm-common", new Object[0]), String.join(",", billNames));
        }
        return null;
    }

    /**
     * Runs the reference check for one primary key under TX.notSupported, so it executes outside
     * any transaction the caller holds. Entities in ignoreEntityIds are skipped. For each result
     * marked as referenced, it looks up the referencing entity's metadata and adds its display
     * name. If nothing refers to the record, the list is empty.
     */
    public static List<String> getRefEntityNames(String entity, Object pk, List<String> ignoreEntityIds) {
        List<String> billNames = new ArrayList<>(10);
        try (TXHandle tx = TX.notSupported("getRefEntityNames")) {
            Map<Object, BaseDataCheckRefrenceResult> checkResult = BaseDataRefrenceHelper.checkRefrenced(
                    entity,
                    new Object[]{pk},
                    ignoreEntityIds,
                    null,
                    OperateOption.create());
            for (BaseDataCheckRefrenceResult refrenceResult : checkResult.values()) {
                if (refrenceResult.isRefence()) {
                    MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                    billNames.add(refMainType.getDisplayName().toString());
                }
            }
        }
        return billNames;
    }

    // 根据基础资料的基础类型，找到同表的基础资料
    public static List<String> getRefEntityNames(String baseEntity) {
        // The cast throws ClassCastException when baseEntity is not a basedata type. The result
        // holds the object types that reference any entity sharing this entity's table and
        // primary-key column.
        BasedataEntityType basedataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntity);

        List<String> refBDTypeNames = loadSameTableObjectTypes(basedataEntityType);

        return loadObjectTypeRefs(basedataEntityType, refBDTypeNames);
    }

    /**
     * Builds one "?" placeholder and one VARCHAR parameter per type id, so the ids are bound and
     * never concatenated into the SQL. With no ids it returns an empty list without touching the
     * database.
     */
    private static List<String> loadObjectTypeRefs(BasedataEntityType baseEntityType, List<String> refBDTypeNames) {
        if (refBDTypeNames.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> strParams = new ArrayList<>(16);
        // Parameters bind by position, so the numbered names are only labels.
        SqlParameter[] selectParams = new SqlParameter[refBDTypeNames.size()];
        for (int i = 0; i < refBDTypeNames.size(); i++) {
            selectParams[i] = new SqlParameter("FRefObjectTypeId" + i, Types.VARCHAR, refBDTypeNames.get(i));
            strParams.add("?");
        }

        String sql = SQL_READOBJECTTYPEREF;
        // One id gives "where t1.FRefObjectTypeId = ?". Three ids give "in (?,?,?)" after
        // String.format fills the %s with the joined placeholders.
        if (strParams.size() == 1) {
            sql += "where t1.FRefObjectTypeId = ? ";
        } else {
            sql += "where t1.FRefObjectTypeId in (%s)";
            sql = String.format(sql, StringUtils.join(strParams.toArray(), ","));
        }

        // Runs against the metadata route. Rows with a non-blank FAsstTypeId are skipped, as are
        // rows with a blank FTableName. Each remaining row adds its FObjectTypeId, so an entity
        // that references through several fields can appear more than once.
        return DB.query(DBRoute.meta, sql, selectParams, new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> refs = new ArrayList<>(10);
                while(rs.next()) {
                    String tableName = rs.getString("FTableName");
                    String refAsstType = rs.getString("FAsstTypeId");
                    if (StringUtils.isNotBlank(refAsstType)) {
                        continue;
                    }
                    String objectTypeId = rs.getString("FObjectTypeId");
                    if (StringUtils.isNotBlank(tableName)) {
                        refs.add(objectTypeId);
                    }
                }

                return refs;
            }
        });
    }

    private static List<String> loadSameTableObjectTypes(BasedataEntityType baseEntityType) {
        // Queries only when the entity alias and the primary-key alias are both non-blank.
        // Otherwise it returns an empty list, which in turn makes loadObjectTypeRefs return empty.
        // Both values are lower-cased before matching ftablename and fpkfieldname.
        if (!StringUtils.isBlank(baseEntityType.getAlias()) && baseEntityType.getPrimaryKey() != null && !StringUtils.isBlank(baseEntityType.getPrimaryKey().getAlias())) {
            // 通过别名找寻物理表的信息
            SqlParameter[] selectParams = new SqlParameter[]{
                    new SqlParameter("FTableName", Types.VARCHAR, baseEntityType.getAlias().toLowerCase()),
                    new SqlParameter("FPkFieldName", Types.VARCHAR, baseEntityType.getPrimaryKey().getAlias().toLowerCase())};

            // 有alias时，通过当前alias定位表信息
            return DB.query(DBRoute.meta
                    , "select fid from t_meta_mainentityinfo where ftablename = ? and fpkfieldname = ?", selectParams, new ResultSetHandler<List<String>>() {
                        public List<String> handle(ResultSet rs) throws SQLException {
                            List<String> entityNumbers = new ArrayList<>(16);
                            while(rs.next()) {
                                entityNumbers.add(rs.getString("FId"));
                            }
                            return entityNumbers;
                        }
                    });
        }
        return new ArrayList<>();
    }

    /**
     * 加载关联单据但单据已经从缓存中获取 DynamicObject
     * @param billType 单据标识
     * @param bankAcctId 银行账户id
     * @return Map
     */
    @Deprecated
    public static Map<Object, DynamicObject> loadRelBill(String billType, Object bankAcctId) {
        // Uses the same status and account filters as loadRelBills. For any bill type other than
        // the three handled in getQfilters, the filter array is empty.
        List<QFilter> qfilters = getQfilters(billType, bankAcctId);
        return TmcDataServiceHelper.loadFromCache(billType, qfilters.toArray(new QFilter[0]));
    }

    /**
     * 加载关联单据但单据不从缓存中获取
     * @param billType 单据标识
     * @param bankAcctId 银行账户id
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection loadRelBills(String billType, long bankAcctId) {
        List<QFilter> qfilters = getQfilters(billType, bankAcctId);
        // Reads only the billno field, returning plain query rows rather than full objects.
        return QueryServiceHelper.query(billType, "billno", qfilters.toArray(new QFilter[0]));
    }

    /**
     * For cas_recbill, the filter is accountbank equal to the account and status submit or audit.
     * For cas_paybill and cas_agentpaybill, it is payeracctbank equal to the account and status
     * submit, audit or being. Other types return an empty list, and a null billType throws
     * NullPointerException at the switch.
     */
    public static List<QFilter> getQfilters(String billType, Object bankAcctId) {
        List<QFilter> filters = new ArrayList<>();
        QFilter submitFilter = new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
        QFilter auditFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter beingFilter = new QFilter("billstatus", "=", BillStatusEnum.BEING.getValue());
        switch (billType) {
            case "cas_recbill":
                filters.add(new QFilter("accountbank", "=", bankAcctId));
                filters.add(submitFilter.or(auditFilter));
                break;
            case "cas_paybill":
                filters.add(new QFilter("payeracctbank", "=", bankAcctId));
                filters.add(submitFilter.or(auditFilter).or(beingFilter));
                break;
            case "cas_agentpaybill":
                filters.add(new QFilter("payeracctbank", "=", bankAcctId));
                filters.add(submitFilter.or(auditFilter).or(beingFilter));
                break;
            default:
                break;
        }
        return filters;
    }
    /**
     *
     *修改内部账户所对应的银行账户
     * @param innerAcct 内部账户
     * @param optionMap 操作选项
     */
    public static void updateBankAcct(DynamicObject innerAcct, Map<String, String> optionMap) {

        // The bank account is found through its inneracct reference, so the inner account must
        // already be saved and have a primary key.
        QFilter acctFlt = new QFilter("inneracct.id", "=", innerAcct.getPkValue());

        // Only the listed fields are loaded, and the assignments below write only those fields, so
        // the save works on this partial object.
        DynamicObject bankAcct = BusinessDataServiceHelper.loadSingle("am_accountbank",
                String.join(",", "name", "number", "bank",  "bankaccountnumber", "strategy", "accttype",
                        "acctstyle", "acctproperty", "shortnumber", "comment", "isopenbank", "acctmanageamt", "defaultcurrency", "currency",
                        "englishname", "opendate", "acctname", "authquerpt", "acctstatus"),
                acctFlt.toArray());
        // Several inner fields feed two bank fields each: name fills name and acctname, and number
        // fills number and bankaccountnumber. Most of the other pairs match the mapping in
        // switchProperty read in reverse.
        bankAcct.set("name", innerAcct.get("name"));
        bankAcct.set("acctname", innerAcct.get("name"));
        bankAcct.set("bank", innerAcct.get("finorg"));
        bankAcct.set("bankaccountnumber", innerAcct.get("number"));
        bankAcct.set("number", innerAcct.get("number"));
        bankAcct.set("strategy", innerAcct.get("mgrstratg"));
        bankAcct.set("accttype", innerAcct.get("acctprop"));
        bankAcct.set("acctstyle", innerAcct.get("accttype"));
        bankAcct.set("acctproperty", innerAcct.get("acctuseage"));
        bankAcct.set("shortnumber", innerAcct.get("easy_code"));
        bankAcct.set("comment", innerAcct.get("comment"));
        bankAcct.set("isopenbank", innerAcct.get("onlinebank"));
        bankAcct.set("acctmanageamt", innerAcct.get("mgrfee"));
        bankAcct.set("defaultcurrency", innerAcct.get("currency_dflt"));
        bankAcct.set("englishname", innerAcct.get("englishname"));
        bankAcct.set("opendate", innerAcct.get("open_date"));
        bankAcct.set("authquerpt", innerAcct.get("authquerpt"));
        // applyid wins over isNeedInsertHistory. When neither key is present, acctstatus keeps the
        // value that was loaded.
        if (optionMap.containsKey("applyid")) {
            // 账户申请变更更新账户，设置账户状态为生效
            bankAcct.set("acctstatus",BankAcctStatusEnum.NORMAL.getValue());
        } else if (optionMap.containsKey("isNeedInsertHistory")) {
            // 更新账户状态为变更中
            bankAcct.set("acctstatus",BankAcctStatusEnum.CHANGING.getValue());
        }
        // 账户币种变更
        DynamicObject[] currencyArr = innerAcct.getDynamicObjectCollection("currency")
                .stream().map(o -> o.getDynamicObject("fbasedataid")).toArray(DynamicObject[]::new);
        // Rebuilds the bank account's multi-select currency collection from the fbasedataid
        // objects of the inner account's currency entries. The new collection then replaces the
        // old one.
        DynamicObjectCollection bankAccCurrency = TmcDataServiceHelper.generateMultiPropValue(bankAcct, "currency", currencyArr);
        bankAcct.set("currency", bankAccCurrency);

        // Saves in a new transaction, independent of the caller's. On failure it marks only that
        // transaction for rollback and rethrows, so the caller still sees the exception.
        try(TXHandle txHandle = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{bankAcct});
            } catch(Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     *同步接口对象的状态
     * @param pkValues 内部账户主键
     * @param dataStatus 内部账户启用或禁用状态
     */
    public static void updateIntObjectStatus(List<Long> pkValues, BaseEnableEnum dataStatus) {
        // 查询绘制接口对象
        DynamicObject[] innerAccts = TmcDataServiceHelper.load("ifm_inneracct", "id,isdrawobject",
                new QFilter[] {new QFilter("id", "in", pkValues)});
        // Only inner accounts whose isdrawobject flag is set move on. Ids in pkValues that match
        // no record simply drop out.
        List<Long> innerAccIds = Arrays.stream(innerAccts).filter(r -> r.getBoolean("isdrawobject"))
                .map(r -> r.getLong("id")).collect(Collectors.toList());

        // Follows a chain from inner account ids to bd_accountbanks primary keys, then to
        // ifm_intobject records whose intobject is among those keys. It returns early whenever a
        // step finds nothing.
        if (EmptyUtil.isNoEmpty(innerAccIds)) {
            // 银行账户
            List<Object> bdAcctIds = QueryServiceHelper.queryPrimaryKeys("bd_accountbanks",
                    new QFilter[] {new QFilter("inneracct", "in", innerAccIds)}, null, -1);
            if (EmptyUtil.isEmpty(bdAcctIds)) return;
            // 接口对象
            DynamicObject[] intObjs = TmcDataServiceHelper.load("ifm_intobject", "enable",
                    new QFilter[] {new QFilter("intobject", "in", bdAcctIds)});
            if (EmptyUtil.isEmpty(intObjs)) return;
            for (DynamicObject intObj : intObjs) {
                intObj.set("enable", dataStatus.getValue());
            }
            // Only the enable field was loaded, and that is the field this update writes, with the
            // value set from dataStatus.
            SaveServiceHelper.update(intObjs);
        }
    }


    /**
     * 切换内部账户发生变更相关的字段
     */
    public static String switchProperty(String changeField) {
        // Maps a bank-account field name to the matching inner-account field name, e.g. "opendate"
        // becomes "open_date". Names not in the map, such as "comment", come back unchanged, and
        // the map is rebuilt on every call.
        Map<String, String> map = new HashMap<>();
        map.put("acctname","name");
        map.put("opendate","open_date");
        map.put("bank","finorg");
        map.put("bankaccountnumber","number");
        map.put("defaultcurrency","currency_dflt");
        map.put("acctstyle","accttype");
        map.put("accttype","acctprop");
        map.put("acctproperty","acctuseage");
        map.put("shortnumber","easy_code");
        map.put("strategy","mgrstratg");
        map.put("issetbankinterface","beiinterf");
        map.put("bebankfunc","beifunc");
        map.put("isopenbank","onlinebank");
        map.put("bankfunc","onlinebankfunc");
        String targetFieldName=map.get(changeField);
        return EmptyUtil.isNoEmpty(targetFieldName)?targetFieldName:changeField;
    }

}
