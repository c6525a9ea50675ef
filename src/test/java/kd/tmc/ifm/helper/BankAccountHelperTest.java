/*
 * Tests BankAccountHelper's queries for the bank accounts of a set of orgs and its split of
 * accounts by data source. Setup saves one org with accounts in normal, closing and closed status,
 * plus a normal account of the next org id. Only a1 (normal, finorgtype 0) and a2 (closing,
 * finorgtype 1) are kept as expected ids.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.ifm.TestData;

class BankAccountHelperTest {

    private Set<Long> orgs;
    private long a1;
    private long a2;

    @BeforeEach
    void reset() {
        TestData.reset();
        long org = id(save("bos_org"));
        orgs = Collections.singleton(org);
        a1 = account(org, "normal", "0");
        a2 = account(org, "closing", "1");
        account(org, "closed", "1");
        account(org + 1, "normal", "1");
    }

    /**
     * Saves an account whose company and creating org are both the given org.
     */
    private static long account(long org, String status, String finOrgType) {
        return id(save("bd_accountbanks", "company", org, "createorg", org, "acctstatus", status, "finorgtype", finOrgType));
    }

    private static Set<Long> ids(List<DynamicObject> accounts) {
        return accounts.stream().map(a -> a.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void accountsOfTheOrgsInNormalOrClosingStatus() {
        Set<Long> both = new HashSet<>(Arrays.asList(a1, a2));
        // created by the org for another company: the org's base data, not its company's account
        long lent = id(save("bd_accountbanks", "company", save("bos_org"), "createorg", orgs.iterator().next(),
                "acctstatus", "normal"));
        assertEquals(a2, BankAccountHelper.getBankAccounts(a2).getLong("id"));
        // Only the org's normal and closing accounts count, so the closed account and the other
        // org's account are left out.
        assertEquals(both, new HashSet<>(BankAccountHelper.getBankAccountsPkByOrgs(orgs)));
        assertEquals(both, ids(BankAccountHelper.getBankAccountsByOrgs(orgs)));
        // Only the getAll query also returns lent, which only its createorg ties to the org; the
        // two queries above leave it out.
        assertEquals(new HashSet<>(Arrays.asList(a1, a2, lent)), ids(BankAccountHelper.getAllBankAccountsByOrgs(orgs)));
        // The extra filter keeps accounts with finorgtype 1, and the closed account is still
        // excluded, so only a2 is left.
        assertEquals(Collections.singleton(a2), ids(BankAccountHelper.getAllBankAccountsByOrgs(orgs, "id",
                new QFilter("finorgtype", "=", "1").toArray())));
        // An empty org set returns an empty list.
        assertTrue(BankAccountHelper.getAllBankAccountsByOrgs(Collections.emptySet()).isEmpty());
    }

    @Test
    void dealBankAccountsFollowsTheDataSource() {
        List<DynamicObject> accounts = BankAccountHelper.getAllBankAccountsByOrgs(orgs);
        // With no mon_datasource parameter saved, the account with finorgtype 1 goes to
        // accountIdsBank and the other goes to accountIdsNoBank.
        Map<String, Set<Long>> split = BankAccountHelper.dealBankAccounts(accounts);
        assertEquals(Collections.singleton(a2), split.get("accountIdsBank"));
        assertEquals(Collections.singleton(a1), split.get("accountIdsNoBank"));
        // Value A of the parameter puts both accounts in the bank set. Value B, saved over the
        // same record, puts both in the no-bank set, so each call reads the parameter afresh.
        DynamicObject param = save("bos_appparam", "app", "mon", "org", 100000L, "key", "mon_datasource", "value", "A");
        assertEquals(2, BankAccountHelper.dealBankAccounts(accounts).get("accountIdsBank").size());
        param.set("value", "B");
        SaveServiceHelper.save(new DynamicObject[] {param});
        assertEquals(2, BankAccountHelper.dealBankAccounts(accounts).get("accountIdsNoBank").size());
    }
}
