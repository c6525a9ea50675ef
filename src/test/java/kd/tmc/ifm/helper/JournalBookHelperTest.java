/*
 * Exercises JournalBookHelper as it turns receipt, pay and deduction bills into JournalInfo
 * records, and as it books and cancels cas_bankjournal rows, against a store that TestData
 * rebuilds before each test. The setup gives one org a cash-management init that names a standard
 * currency and an exchange-rate table holding a 6.5 rate from the bills' currency. So every local
 * amount asserted here is the bill amount times 6.5. Each bill also gets a transfer detail row
 * carrying its business date, which the tests expect to come back as the journal's book date.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.amount;
import static kd.tmc.ifm.TestData.date;
import static kd.tmc.ifm.TestData.same;
import static kd.tmc.ifm.TestData.id;
import static kd.tmc.ifm.TestData.save;
import static kd.tmc.ifm.helper.JournalBookHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifm.TestData;
import kd.tmc.ifm.bean.JournalInfo;

class JournalBookHelperTest {

    /**
     * Entity name of the pay bills built by payBill and passed as the source bill type when
     * cancelling.
     */
    private static final String PAY = "ifm_transhandlebill";
    /**
     * Entity of the booked journal rows, loaded directly to check what booking and cancelling left
     * behind.
     */
    private static final String JOURNAL = "cas_bankjournal";

    /**
     * Currency of every bill here and the rate's org currency, so its amounts convert at 6.5.
     */
    private DynamicObject usd;
    private DynamicObject org;
    private DynamicObject user;

    @BeforeEach
    void reset() {
        // Empties the store first, so journal counts and loads without filters see only this
        // test's rows.
        TestData.reset();
        usd = save("bd_currency");
        DynamicObject cny = save("bd_currency");
        org = save("bos_org", "name", "Org");
        user = save("bos_user");
        DynamicObject table = save("bd_exratetable");
        // Links the org to cny as its standard currency and to the rate table that holds the rate
        // saved next.
        save("cas_cashmgtinit", "org", org, "standardcurrency", cny, "exratetable", table);
        // The rate is effective before every business date used below, which is why each local
        // amount is the bill amount times 6.5.
        save("bd_exrate", "exratetable", table, "orgcur", usd, "cur", cny, "excval", amount("6.5"), "effectdate", date("2026-01-01"));
    }


    /**
     * Saves a bank account whose company org is named "Co" plus the number and whose bank is named
     * "Bank" plus the number. The tests read the unit "Co2" and the account number "2" back from
     * the account made with "2".
     */
    private DynamicObject account(String number) {
        return save("bd_accountbanks", "company", save("bos_org", "name", "Co" + number),
                "bank", save("bd_finorginfo", "name", "Bank" + number), "bankaccountnumber", number);
    }

    /**
     * Saves a pay bill with fixed defaults: 1000 in usd, the org as both org and scorg, and a
     * blank payer account. It then applies the key/value pairs in more, which must come in pairs,
     * because more[i + 1] is read for each key.
     */
    private DynamicObject payBill(String transType, Object... more) {
        DynamicObject bill = save(PAY, "billno", "P1", "transtype", transType, "currency", usd, "org", org, "scorg", org,
                "creator", user, "actpayamt", amount("1000"), "agentpayeraccount", save("bd_accountbanks"));
        for (int i = 0; i < more.length; i += 2) {
            // The overrides go onto the returned object after its save, and the tests pass that
            // same object on.
            bill.set((String) more[i], more[i + 1]);
        }
        // The detail row points back at the bill by id and supplies the business date that becomes
        // the book date.
        save("ifm_transdetail", "sourcebillid", id(bill), "bizdate", date("2026-02-03"));
        return bill;
    }

    @Test
    void journalInfoOfEachBill() {
        // own is the account the bill books against, and opp is the counterparty whose company and
        // number should surface as the opposite side.
        DynamicObject own = account("1"), opp = account("2");
        // The receipt holds own only as an id in payeracctbank but holds opp as an object in
        // paccountbank. Both forms are expected to resolve.
        DynamicObject rec = save("ifm_rectransbill", "currency", usd, "payeeorg", org, "creator", user,
                "actrecamt", amount("200"), "payeracctbank", id(own), "paccountbank", opp);
        save("ifm_transdetail", "sourcebillid", id(rec), "bizdate", date("2026-02-03"));
        JournalInfo info = createJournalInfo(rec);
        same("200", info.getDebitAmount());
        assertEquals(Long.valueOf(id(own)), info.getAccountBankId());
        assertEquals("Co2", info.getOppUnit());
        assertEquals(date("2026-02-03"), info.getBookDate());
        same("1300", info.getLocalAmount()); // 200 x 6.5

        // For trans type "3" the booking account comes from payeeacctbank, and the opposite
        // account number "2" comes from opp.
        info = createJournalInfo(payBill("3", "payeeacctbank", id(own), "paccountbank", opp));
        assertEquals(Long.valueOf(id(own)), info.getAccountBankId());
        assertEquals("2", info.getOppAcctNumber());

        // cross pay, not single stream: 1000 + fee 5 = 1005, local 1005 x 6.5 = 6532.5
        info = createJournalInfo(payBill("2", "iscrosspay", true, "fee", amount("5"),
                "payeename", "Bob", "payeebankname", "Typed"));
        same("1005", info.getCreditAmount());
        same("6532.5", info.getLocalAmount());
        // In the cross-pay case the typed payee name and typed bank name are expected as the
        // opposite unit and bank.
        assertEquals("Bob", info.getOppUnit());
        assertEquals("Typed", info.getOppBank());

        // For trans type "14" the opposite unit and bank are expected from the names of the linked
        // account's company and bank.
        DynamicObject linked = save("bd_accountbanks", "company", save("bos_org", "name", "Sub"),
                "bank", save("bd_finorginfo", "name", "BK"), "bankaccountnumber", "9");
        info = createJournalInfo(payBill("14", "bankaccount", linked));
        assertEquals("Sub", info.getOppUnit());
        assertEquals("BK", info.getOppBank());

        // The deduction books receiveamount as a credit, 200 x 6.5 = 1300 local. The name "PB" of
        // the payee bank object is expected over the typed bank name.
        DynamicObject ded = save("ifm_deduction", "receiveamount", amount("200"), "receivecurrency", usd, "scorg", org,
                "paybankaccount", own, "payeebank", save("bd_bebank", "name", "PB"), "payeebankname", "Typed",
                "creator", user, "bizdate", date("2026-02-05"));
        info = createJournalInfo(ded);
        same("200", info.getCreditAmount());
        assertEquals("PB", info.getOppBank());
        same("1300", info.getLocalAmount());

        // A "business" settlement type makes createJournalInfo return null, as does an acceptance
        // bill. settleIsCdm is true for "bank" and false for null.
        DynamicObject business = save("bd_settlementtype", "settlementtype", "business");
        assertNull(createJournalInfo(payBill("1", "settletype", business)));
        assertNull(createJournalInfo(save("ifm_payacceptancebill")));
        assertTrue(settleIsCdm(save("bd_settlementtype", "settlementtype", "bank")));
        assertFalse(settleIsCdm(null));
        assertTrue(isBookJournalType("3"));
        assertFalse(isBookJournalType("2"));
    }

    @Test
    void bookAndCancelJournals() {
        // An empty result from doBookJournal is the success case, and exactly one journal row tied
        // to the bill should exist afterwards.
        DynamicObject bill = payBill("1");
        assertTrue(doBookJournal(bill).isEmpty());
        DynamicObject[] journals = DataStore.load(JOURNAL, null, null, -1);
        assertEquals(1, journals.length);
        assertEquals(id(bill), journals[0].getLong("sourcebillid"));
        same("1000", journals[0].getBigDecimal("creditamount"));

        // A zero-amount bill and an empty JournalInfo fail together. The single exception joins
        // one message per failure with ";", so splitting gives two parts.
        JournalInfo zero = createJournalInfo(payBill("1", "actpayamt", amount("0")));
        KDBizException e = assertThrows(KDBizException.class,
                () -> ifmBookJournal(Arrays.asList(new JournalInfo(), zero)));
        assertEquals(2, e.getMessage().split(";").length);
        assertTrue(e.getMessage().startsWith("登记日记账失败，异常信息：Journal"));

        // The checked flag on this hand-saved journal row is what blocks cancelling its bill.
        DynamicObject checked = payBill("3");
        save(JOURNAL, "sourcebilltype", PAY, "sourcebillid", id(checked), "ischeck", true);
        // Only the id whose journal is checked comes back as a key. The unchecked journal of bill
        // passes validation.
        assertEquals(Collections.singleton(id(checked)),
                validateBeforeCancel(PAY, Arrays.asList(id(bill), id(checked))).keySet());
        KDBizException failed = assertThrows(KDBizException.class, () -> TransBillHelper.cancelJournal(checked));
        assertTrue(failed.getMessage().contains("cannot be cancelled"));
        // Cancelling the unchecked bill removes its journal rows, which the filtered load below
        // confirms.
        TransBillHelper.cancelJournal(bill);
        assertEquals(0, DataStore.load(JOURNAL, new QFilter[]{new QFilter("sourcebillid", "=", id(bill))}, null, -1).length);
        // Called directly, cancelJournal on the checked bill returns one entry instead of
        // throwing.
        assertEquals(1, cancelJournal(PAY, Collections.singletonList(id(checked))).size());
    }
}
