// Stand-in for the cash management app's journal booking service ("tmcbookservice"), called through DispatchServiceHelper.
package kd.fi.cas.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Journals are cas_bankjournal records: each scalar field of a booked journal entry under its lower-cased
 * name (sourcebilltype, sourcebillid, accountbankid, debitamount, creditamount, bizdate, ...; date fields as
 * dates), plus ischeck (false when booked; a journal checked against the bank may not be cancelled).
 */
public class TmcBookService {
    private static final String JOURNAL_ENTITY = "cas_bankjournal";

    /**
     * Writes one journal per entry of the JSON array and answers (source bill id, message) for each entry
     * it refuses: one with no own bank account (accountBankId unset or 0), or with zero debit and credit.
     */
    public static List<Pair<Long, String>> book(String journalInfosJson) {
        List<Pair<Long, String>> refused = new ArrayList<>();
        List<DynamicObject> journals = new ArrayList<>();
        JSONArray infos = JSON.parseArray(journalInfosJson);
        for (int i = 0; i < infos.size(); i++) {
            JSONObject info = infos.getJSONObject(i);
            Long billId = info.getLong("sourceBillId");
            if (info.getLongValue("accountBankId") == 0L) {
                refused.add(Pair.of(billId, "Journal of bill " + info.getString("billno") + " has no bank account."));
            } else if (isZero(info.getBigDecimal("debitAmount")) && isZero(info.getBigDecimal("creditAmount"))) {
                refused.add(Pair.of(billId, "Journal of bill " + info.getString("billno") + " has no amount."));
            } else {
                journals.add(toJournal(info));
            }
        }
        if (!journals.isEmpty()) {
            DataStore.save(journals.toArray(new DynamicObject[0]));
        }
        return refused;
    }

    /** Removes the journals of each bill; a bill with a checked journal keeps them all and is answered. */
    public static List<Pair<Long, String>> cancelBook(String billEntity, Object billPks) {
        List<Pair<Long, String>> failed = validateBeforeCancelBook(billEntity, billPks);
        for (Map.Entry<Long, List<DynamicObject>> bill : journalsByBill(billEntity, billPks).entrySet()) {
            if (failed.stream().noneMatch(p -> bill.getKey().equals(p.getKey()))) {
                for (DynamicObject journal : bill.getValue()) {
                    DataStore.delete(JOURNAL_ENTITY, journal.getPkValue());
                }
            }
        }
        return failed;
    }

    /** (bill id, message) for each bill that has a journal already checked (ischeck true). */
    public static List<Pair<Long, String>> validateBeforeCancelBook(String billEntity, Object billPks) {
        List<Pair<Long, String>> failed = new ArrayList<>();
        for (Map.Entry<Long, List<DynamicObject>> bill : journalsByBill(billEntity, billPks).entrySet()) {
            for (DynamicObject journal : bill.getValue()) {
                if (journal.getBoolean("ischeck")) {
                    failed.add(Pair.of(bill.getKey(), "Journal of bill " + journal.getString("billno")
                            + " is checked and cannot be cancelled."));
                    break;
                }
            }
        }
        return failed;
    }

    private static DynamicObject toJournal(JSONObject info) {
        DynamicObject journal = BusinessDataServiceHelper.newDynamicObject(JOURNAL_ENTITY);
        for (String key : info.keySet()) {
            Object value = info.get(key);
            String field = key.toLowerCase();
            if (value == null || value instanceof JSONObject || value instanceof JSONArray || "id".equals(field)) {
                continue;
            }
            if (field.endsWith("date") || "pd".equals(field)) {
                value = info.getDate(key);
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            journal.set(field, value);
        }
        journal.set("ischeck", false);
        return journal;
    }

    private static Map<Long, List<DynamicObject>> journalsByBill(String billEntity, Object billPks) {
        Collection<?> pks = billPks instanceof Collection ? (Collection<?>) billPks : Arrays.asList((Object[]) billPks);
        List<Long> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(((Number) pk).longValue());
        }
        Map<Long, List<DynamicObject>> byBill = new LinkedHashMap<>();
        QFilter[] filters = {new QFilter("sourcebilltype", "=", billEntity), new QFilter("sourcebillid", "in", ids)};
        for (DynamicObject journal : DataStore.load(JOURNAL_ENTITY, filters, "id", -1)) {
            byBill.computeIfAbsent(journal.getLong("sourcebillid"), k -> new ArrayList<>()).add(journal);
        }
        return byBill;
    }

    private static boolean isZero(BigDecimal amount) {
        return amount == null || amount.signum() == 0;
    }
}
