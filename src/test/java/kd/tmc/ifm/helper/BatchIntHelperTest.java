/*
 * Tests BatchIntHelper in four areas: pushing an interest bill from a batch row, writing interest
 * dates back to the interest object, linking batch rows to the bills made from them, and filling a
 * form's interest grid from a row's detail tag. The helpers tag and detail build the JSON detail
 * tag used by both the push test and the grid test. It holds two details of 1000 principal each,
 * given in reverse date order so that sorting by start date can be checked.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.ifm.TestData;

class BatchIntHelperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    /** Details given late first: 1000 for 2026-01-16.. earning 3, 1000 for 2026-01-01.. earning 2.5. */
    static String tag() {
        // The total 5.5 equals the sum of the detail amounts, 3 + 2.5.
        IntBillInfo info = new IntBillInfo();
        info.setAmount(amount("5.5"));
        info.getDetails().add(detail("2026-01-16", "3"));
        info.getDetails().add(detail("2026-01-01", "2.5"));
        return JSON.toJSONString(info);
    }


    static IntBillDetailInfo detail(String begin, String amt) {
        // Each detail carries 1000 principal, so the two together make the 2000 deposit that the
        // push test expects.
        IntBillDetailInfo d = IntBillDetailInfo.build(1, date(begin), amount("1000"));
        d.setAmount(amount(amt));
        return d;
    }

    /** The bank interest bill pushed from a batch row of the interest object for 2026-01-01 to 2026-01-31. */
    static DynamicObject push(DynamicObject obj) {
        // The row's interestamt 9 and actualinstamt 5 both differ from the tag total of 5.5, so
        // the asserts on 5.5 show the pushed amounts come from the tag.
        DynamicObject row = TestData.build("ifm_intbill_batch_bank.entry", "intobject", obj,
                "startdate", date("2026-01-01"), "enddate", date("2026-01-31"), "interestamt", amount("9"),
                "actualinstamt", amount("5"), "intdetail_tag", tag());
        return BatchIntHelper.pushIntBill(row, "B1", "bank", "ifm_currentintbill_bank");
    }

    @Test
    void writeBackIntObjectWritesInterestDayOrDayBeforeBegin() {
        DynamicObject org = save("bos_org");
        DynamicObject obj = save("ifm_intobject", "biztype", "bank", "intobject", save("ifm_inneracct"), "org", org,
                "accountorg", org, "lastintdate", date("2025-12-01"));
        DynamicObject bill = push(obj);
        // The first call sets lastintdate to the bill's end date, 2026-01-31. The second call,
        // with the flags swapped, sets lastpreintdate to the day before the start date,
        // 2025-12-31.
        BatchIntHelper.writeBackIntObject(new DynamicObject[]{bill}, true, false);
        BatchIntHelper.writeBackIntObject(new DynamicObject[]{bill}, false, true);
        DynamicObject got = TmcDataServiceHelper.loadSingle(obj.getPkValue(), "ifm_intobject");
        assertEquals(date("2026-01-31"), got.getDate("lastintdate"));
        // Each call writes only its own date, so the second call does not undo the first.
        assertEquals(date("2025-12-31"), got.getDate("lastpreintdate"));
    }

    @Test
    void pushIntBillSumsDetailsSortsEntriesAndSetsSettlementOrg() {
        DynamicObject acct = save("ifm_inneracct", "number", "IA");
        DynamicObject org = save("bos_org", "number", "O");
        DynamicObject bill = push(save("ifm_intobject", "biztype", "bank", "intobject", acct, "org", org,
                "accountorg", org));
        // The tag sets the amounts: 3 + 2.5 = 5.5 of interest and 1000 + 1000 = 2000 of deposit.
        same("5.5", bill.getBigDecimal("amount"));
        same("2000", bill.getBigDecimal("deposit"));
        same("5.5", bill.getBigDecimal("intamount"));
        assertEquals(id(acct), bill.get("inneracct"));
        // The settlement org scorg comes from the interest object's org, and inneracct comes from
        // its interest object.
        assertEquals(id(org), bill.getLong("scorg"));
        assertEquals("B", bill.getString("billstatus"));
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entry");
        // The entries are sorted by start date, so the 2026-01-01 detail comes first and the
        // 2026-01-16 one, earning 3, comes second.
        assertEquals(date("2026-01-01"), entry.get(0).getDate("inststartdate"));
        same("3", entry.get(1).getBigDecimal("instamount"));
    }

    @Test
    void writeBackIntDetailLinksRowsWithABill() {
        DynamicObject obj1 = save("ifm_bankacctintobject");
        DynamicObject obj2 = save("ifm_bankacctintobject");
        DynamicObject bill = save("ifm_currentintbill_bank", "billno", "N1", "intobject", obj1);
        DynamicObjectCollection entry = TestData.build("ifm_intbill_batch_bank").getDynamicObjectCollection("entry");
        entry.addNew().set("intobject", obj1);
        entry.addNew().set("intobject", obj2);
        entry.get(1).set("status", "fail");
        // Only the row whose interest object matches the bill gets the bill's number and id and
        // the status success. The other row gets no bill id and keeps its status fail.
        BatchIntHelper.writeBackIntDetail(entry, Arrays.asList(bill.getPkValue()));
        assertEquals("N1", entry.get(0).getString("intdetailnum"));
        assertEquals(bill.getPkValue(), entry.get(0).get("intbillid"));
        assertEquals("success", entry.get(0).getString("status"));
        assertNull(entry.get(1).get("intbillid"));
        assertEquals("fail", entry.get(1).getString("status"));
    }

    @Test
    void loanIntDetailInfoFillsGridAndLimitsCategories() {
        DynamicObject cur = save("bd_currency", "number", "CNY");
        FormView view = new FormView(new FormShowParameter());
        ComboEdit combo = new ComboEdit("intcategory");
        view.addControl(combo);
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        AbstractFormDataModel model = new AbstractFormDataModel("ifm_intbill_batch_pre");
        DynamicObject row = TestData.build("ifm_intbill_batch_pre.entry", "currency", cur, "intdetail_tag", tag());
        // For the loan pre-interest batch entity, the plain grid intentry is shown and
        // sofrintentry is hidden, and the category combo is limited to normal, overdue and extend,
        // in that order.
        BatchIntHelper.loanIntDetailInfo(row, plugin, model);
        assertEquals(Boolean.TRUE, view.getVisibility().get("intentry"));
        assertEquals(Boolean.FALSE, view.getVisibility().get("sofrintentry"));
        assertEquals("正常利息:normal 逾期利息:overdue 展期利息:extend", combo.getComboItems().stream()
                .map(i -> i.getCaption() + ":" + i.getValue()).collect(Collectors.joining(" ")));
        List<Map<String, Object>> rows = model.getEntryRows("intentry");
        // The grid rows follow start-date order and take the row's currency; the second row's
        // category is normal.
        assertEquals(date("2026-01-01"), rows.get(0).get("intstartdate"));
        assertEquals(cur.getPkValue(), rows.get(1).get("intcurrency"));
        assertEquals("normal", rows.get(1).get("intcategory"));
        // Only intentry is refreshed in the view.
        assertEquals(Arrays.asList("intentry"), view.getUpdatedKeys());

        // current interest keeps the combo's items; an empty tag fills nothing
        ComboEdit combo2 = new ComboEdit("intcategory");
        view.addControl(combo2);
        AbstractFormDataModel current = new AbstractFormDataModel("ifm_intbill_batch_current");
        // For the current-interest batch entity with an empty tag, the new combo gets no items and
        // no rows are filled. The view's update count stays at one, from the first call.
        row.set("intdetail_tag", "");
        BatchIntHelper.loanIntDetailInfo(row, plugin, current);
        assertTrue(combo2.getComboItems().isEmpty());
        assertTrue(current.getEntryRows("intentry").isEmpty());
        assertEquals(1, view.getUpdatedKeys().size());
    }
}
