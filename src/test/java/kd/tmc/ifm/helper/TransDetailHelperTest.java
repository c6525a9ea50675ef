/*
 * Tests TransDetailHelper in several areas. It covers building an unsaved inner detail from a pay
 * or receipt bill, matching bills by bank check flag, splitting details by debit and credit, and
 * finding a payee account that has an inner account. It also covers opening either one detail or a
 * filtered detail list for given source bills. Each test starts from TestData.reset, and the match
 * operations are checked through TmcOperateServiceHelper's log.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static kd.tmc.ifm.helper.TransDetailHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper.OperationRecord;
import kd.tmc.ifm.TestData;

class TransDetailHelperTest {

    private static final String PAY = "ifm_transhandlebill";
    private static final String TD = "ifm_transdetail";
    private static final String ACC = "ifm_payacceptancebill";

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void createTransDetailFromPayAndRecBills() {
        DynamicObject pay = save(PAY, "billno", "P1", "transtype", "1", "sourcebilltype", "ifm_deduction");
        DynamicObject detail = createTransDetail(pay);
        // The detail is not saved (pk 0), and its uniqueseq, detailid and sourcebillid all carry
        // the pay bill's id.
        assertEquals(0L, detail.getPkValue());
        for (String f : new String[]{"uniqueseq", "detailid", "sourcebillid"}) {
            assertEquals(id(pay), detail.getLong(f));
        }
        assertEquals(PAY, detail.getString("sourcebilltype"));
        // The pay bill (transtype "1", from a deduction) gives df and "1". The receipt bill
        // (transtype "2", from an acceptance bill) gives nz and "0".
        assertEquals("df", detail.getString("biztype"));
        assertEquals("1", detail.getString("isbankwithholding"));
        setBankcheckflag(detail, "F1");
        assertEquals("F1", detail.getString("bankcheckflag"));

        DynamicObject rec = save("ifm_rectransbill", "transtype", "2", "sourcebilltype", ACC);
        detail = createTransDetail(rec);
        assertEquals("nz", detail.getString("biztype"));
        assertEquals("0", detail.getString("isbankwithholding"));
    }

    @Test
    void matchBillsByBankCheckFlag() {
        DynamicObject a = save(TD, "datasource", "fromifm", "bankcheckflag", "A");
        save(TD, "datasource", "frombei", "bankcheckflag", "A");
        // Of the four calls, only two are logged: a flag set holding only an empty flag, or null,
        // runs no operation, while {A, ""} still does.
        matchPayBillByBankCheckFlag(new HashSet<>(Arrays.asList("A", "")));
        matchRecBillByBankCheckFlag(Collections.singleton("A"));
        matchRecBillByBankCheckFlag(Collections.singleton(""));
        matchBillByBankCheckFlag(null, true);
        List<OperationRecord> log = TmcOperateServiceHelper.getOperationLog();
        assertEquals(2, log.size());
        assertTrue(log.get(0).isSuccess() && log.get(1).isSuccess());
        assertEquals("matchbill", log.get(0).getOperationKey());
        // Pay matching runs on bei_intelpay and receipt matching on bei_intelrec. The receipt
        // match covers only the fromifm detail, not the frombei one with the same flag.
        assertEquals("bei_intelpay", log.get(0).getEntityName());
        assertEquals("bei_intelrec", log.get(1).getEntityName());
        assertEquals(Collections.singletonList(id(a)), log.get(1).getPks());

        DynamicObject d1 = save(TD, "debitamount", amount("5"));
        DynamicObject d2 = save(TD, "creditamount", amount("5"));
        DynamicObject[] details = {d1, d2};
        // true keeps the detail with a debit amount, and false keeps the one with a credit amount.
        assertEquals(Collections.singletonList(id(d1)), getTransDetails(details, true));
        assertEquals(Collections.singletonList(id(d2)), getTransDetails(details, false));
        assertTrue(isNeedMatchCasBill("11"));
        assertFalse(isNeedMatchCasBill("1"));
    }

    @Test
    void checkPayeeDetailNeedsAnInnerAccount() {
        DynamicObject inner = save("ifm_inneracct");
        DynamicObject withInner = save("bd_accountbanks", "inneracct", inner);
        DynamicObject plain = save("bd_accountbanks");
        // The payee bank account itself comes back when it has an inner account. Without one, or
        // without a payee account, the result is null.
        assertEquals(id(withInner), id(checkPayeeDetail(save(PAY, "payeeacctbank", withInner))));
        assertNull(checkPayeeDetail(save(PAY, "payeeacctbank", plain)));
        assertNull(checkPayeeDetail(save(PAY)));
    }

    @Test
    void showInnerDetailsOfTransBills() {
        DynamicObject src = save(ACC);
        DynamicObject t1 = save(PAY, "sourcebilltype", ACC, "sourcebillid", id(src));
        save("ifm_deduction", "sourcebilltype", ACC, "sourcebillid", id(src));
        List<Long> srcIds = Collections.singletonList(id(src));
        // Only pay bills from the source count; the deduction with the same source is left out.
        assertEquals(Collections.singletonList(id(t1)), getTransBills(ACC, srcIds));

        FormView view = new FormView(new FormShowParameter());
        showInnerDetails(view, ACC, srcIds);
        // With no detail yet, only a tip is shown. One detail opens its bill form in view mode.
        assertEquals(1, view.getTipNotifications().size());

        DynamicObject d1 = createTransDetail(t1);
        SaveServiceHelper.save(new DynamicObject[]{d1});
        showInnerDetails(view, ACC, srcIds);
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals(TD, bill.getFormId());
        assertEquals(id(d1), bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertEquals("内部明细账", bill.getCaption());

        // Now t1 has two details, so a list form opens whose filters select exactly those two,
        // leaving out the detail without a source.
        save(TD, "datasource", "fromifm", "sourcebillid", id(t1));
        save(TD, "datasource", "fromifm");
        showInnerDetails(view, PAY, Collections.singletonList(id(t1)));
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals(TD, list.getBillFormId());
        assertEquals("内部明细账列表", list.getCaption());
        assertEquals(2, QueryServiceHelper.query(TD, "id",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0])).size());
    }
}
