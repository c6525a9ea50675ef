/*
 * Builds cash journal entries from three kinds of fund bills and books, cancels or pre-checks them
 * through the remote "tmcbookservice" business service. createJournalInfo picks a builder by
 * entity name. It skips agent-pay bills settled by business or bank types. The receipt and
 * payment-handling builders fill the amounts, accounts and counterparty, then hand off to
 * setJournalInfo. That call resets the dates and cashier and works out the exchange rate and local
 * amount. The deduction builder sets those fields itself. bookJournal, cancelJournal and
 * validateBeforeCancel each turn the service's list of (id, message) pairs into a map, and an
 * empty map means the service reported nothing.
 */
package kd.tmc.ifm.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.SystemStatusCtrolHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifm.bean.JournalInfo;
import kd.tmc.ifm.enums.SettleMentTypeEnum;
import kd.tmc.ifm.enums.TransTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class JournalBookHelper {

	private static Log logger = LogFactory.getLog(JournalBookHelper.class);

	public static boolean isBookJournalType(String transType) {
		return TransTypeEnum.isBookJournalType(transType);
	}
	
	/**
	 * Builds at most one entry and books it. When createJournalInfo gives null, the service is not
	 * called and an empty map is returned.
	 */
	public static Map<Long, String> doBookJournal(DynamicObject bill) {
		JournalInfo journalInfo = createJournalInfo(bill);
		if (EmptyUtil.isEmpty(journalInfo)) {
			return new HashMap<>();
		}
		return bookJournal(Collections.singletonList(journalInfo));
	}
	
	/**
	 * Returns null in two cases: an agent-pay bill whose settlement type is business or bank, and
	 * any entity other than the three named below. Callers must handle null.
	 */
	public static JournalInfo createJournalInfo(DynamicObject bill) {
		// 代发且结算方式为商业或银行类的单据不在此登账
		if (TransTypeEnum.isAgentPay(bill.getString("transtype"))
				&& settleIsCdm(bill.getDynamicObject("settletype"))) {
			logger.info("bill iscdmtype, id is:{}", bill.getLong("id"));
			return null;
		}
		
		// 按单据类型生成登账信息
		switch (bill.getDataEntityType().getName()) {
			case "ifm_rectransbill":
				return createJournalInfoRecTrans(bill);
			case "ifm_transhandlebill":
				return createJournalInfoByPayTrans(bill);
			case "ifm_deduction":
				return createJournalInfoDeduction(bill);
		}
		return null;
	}

	/**
	 * Gives false for a missing settlement type. An agent-pay bill with no settlement type is
	 * therefore still booked.
	 */
	public static boolean settleIsCdm(DynamicObject settleType) {
		if (EmptyUtil.isEmpty(settleType)) {
			return false;
		}
		String settlementType = settleType.getString("settlementtype");
		return SettleMentTypeEnum.isBusiness(settlementType) || SettleMentTypeEnum.isBank(settlementType);
	}

	/**
	 * 通过银行账户id，查询出银行账户对应的公司和银行
	 *
	 * @param accountIds 银行账户id
	 * @return key：银行账户id
	 */
	private static Map<Long, DynamicObject> queryAccountBankMap(List<Long> accountIds) {
		// Loads the owning company, bank name and account number for each id in one query.
		DynamicObjectCollection colls = QueryServiceHelper.query("am_accountbank",
				"id,company.id,company.name,bank.name,bankaccountnumber",
				new QFilter("id", "in", accountIds).toArray());
		// Ids that match no row are simply absent, so callers' get returns null for them.
		// Collectors.toMap throws IllegalStateException if two rows share an id.
		return colls.stream().collect(Collectors.toMap(a -> a.getLong("id"), a -> a));
	}
	
	/**
	 * Payment side: direction 2, credit amount only. Own and opposite accounts depend on whether
	 * the bill is an inner fund transfer.
	 */
	private static JournalInfo createJournalInfoByPayTrans(DynamicObject transbill) {
		JournalInfo journalInfo = new JournalInfo();
		journalInfo.setSource(2);
		journalInfo.setDirection(2);
		BigDecimal amount = transbill.getBigDecimal("actpayamt");
		// For a cross-pay bill that is not single-stream, the fee is added. For example, actpayamt
		// 1000 and fee 5 give a credit of 1005. Otherwise the credit is 1000.
		if (transbill.getBoolean("iscrosspay") && !transbill.getBoolean("singlestream")) {
			amount = amount.add(transbill.getBigDecimal("fee"));
		}
		journalInfo.setCreditAmount(amount);
		journalInfo.setDebitAmount(BigDecimal.ZERO);
		
		DynamicObject currencyObj = transbill.getDynamicObject("currency");
		// Currency is read without a null check, so a payment bill must carry one.
		journalInfo.setCurrencyId(currencyObj.getLong("id"));
		
		// Replaced later by setJournalInfo with the date from the transaction detail record.
		journalInfo.setBizDate(transbill.getDate("bizdate"));
		journalInfo.setDescription(transbill.getString("description"));
		DynamicObject settletypeObj = transbill.getDynamicObject("settletype");
		if (settletypeObj != null) {
			journalInfo.setSettlementTypeId(settletypeObj.getLong("id"));
		}
		journalInfo.setSettlementNumber(transbill.getString("settletnumber"));
		journalInfo.setSourceBillType(transbill.getDataEntityType().getName());
		journalInfo.setSourceBillNumber(transbill.getString("billno"));
		journalInfo.setBillno(transbill.getString("billno"));
		journalInfo.setSourceBillId(transbill.getLong("id"));
		journalInfo.setBankCheckFlag(transbill.getString("beibankcheckflag"));
		journalInfo.setBatchNo(transbill.getString("beibankcheckflag"));
		long payeeacctbank = transbill.getLong("payeeacctbank");
		
		// 内转时以收方账户作为己方，付方账户作为对方
		String transType = transbill.getString("transtype");
		if (TransTypeEnum.isInnerFundTransfer(transType)) {
			DynamicObject payBank = transbill.getDynamicObject("paccountbank");
		
			// One query resolves both the own account (payeeacctbank) and the opposite account
			// (paccountbank).
			Map<Long, DynamicObject> accountBankMap = queryAccountBankMap(Arrays.asList(payeeacctbank, payBank.getLong("id")));
			DynamicObject accountBank = accountBankMap.get(payeeacctbank);
			// Both accounts must exist in am_accountbank, or the lookup gives null and this line
			// throws.
			journalInfo.setOrgId(accountBank.getLong("company.id"));
			journalInfo.setAccountBankId(accountBank.getLong("id"));
			
			DynamicObject accountBankById = accountBankMap.get(payBank.getLong("id"));
			journalInfo.setOppUnit(accountBankById.getString("company.name")); // 对方单位
			journalInfo.setOppAcctNumber(accountBankById.getString("bankaccountnumber")); // 对方账号
			journalInfo.setOppBank(accountBankById.getString("bank.name")); // 对方银行
		} else {
			DynamicObject agentPayerAccount = transbill.getDynamicObject("agentpayeraccount");
			DynamicObject org = transbill.getDynamicObject("scorg");
			// The bill's scorg and agentpayeraccount must be set. The primary key is cast straight
			// to Long.
			journalInfo.setOrgId((Long)org.getPkValue());// 财务组织
			journalInfo.setAccountBankId(agentPayerAccount.getLong("id"));// 己方银行账户
			
			// 填写对方信息
			journalOpp(journalInfo, transbill);
		}
		// Must run last, because it overwrites bizDate and fills the posting, trace and book
		// dates, exchange rate and local amount.
		setJournalInfo(transbill, journalInfo);
		return journalInfo;
	}

	/**
	 * Receipt side: direction 1, with actrecamt as the debit amount and a zero credit.
	 * payeracctbank is the own account and paccountbank the opposite one, both resolved in one
	 * query.
	 */
	private static JournalInfo createJournalInfoRecTrans(DynamicObject transbill) {
		JournalInfo journalInfo = new JournalInfo();
		journalInfo.setSource(2);
		journalInfo.setDirection(1);
		journalInfo.setCreditAmount(BigDecimal.ZERO);
		journalInfo.setDebitAmount(transbill.getBigDecimal("actrecamt"));
		journalInfo.setCurrencyId(transbill.getDynamicObject("currency").getLong("id"));
		journalInfo.setBizDate(transbill.getDate("bizdate"));
		journalInfo.setDescription(transbill.getString("description"));
		DynamicObject settletypeObj = transbill.getDynamicObject("settletype");
		if (settletypeObj != null) {
			journalInfo.setSettlementTypeId(settletypeObj.getLong("id"));
		}
		journalInfo.setSettlementNumber(transbill.getString("settletnumber"));
		journalInfo.setSourceBillType(transbill.getDataEntityType().getName());
		journalInfo.setSourceBillNumber(transbill.getString("billno"));
		journalInfo.setBillno(transbill.getString("billno"));
		journalInfo.setSourceBillId(transbill.getLong("id"));
		journalInfo.setBankCheckFlag(transbill.getString("bankcheckflag"));
		journalInfo.setBatchNo(transbill.getString("bankcheckflag"));

		// payeracctbank 作为己方账户，paccountbank 作为对方账户
		long payeracctbank = transbill.getLong("payeracctbank");
		DynamicObject payBank = transbill.getDynamicObject("paccountbank");

		Map<Long, DynamicObject> accountBankMap = queryAccountBankMap(Arrays.asList(payeracctbank, payBank.getLong("id")));
		DynamicObject accountBank = accountBankMap.get(payeracctbank);
		// A missing row for either account id makes the lookup null and this or the
		// opposite-account line throws.
		journalInfo.setOrgId(accountBank.getLong("company.id"));
		journalInfo.setAccountBankId(accountBank.getLong("id"));

		DynamicObject accountBankById = accountBankMap.get(payBank.getLong("id"));
		journalInfo.setOppUnit(accountBankById.getString("company.name")); // 对方单位
		journalInfo.setOppAcctNumber(accountBankById.getString("bankaccountnumber")); // 对方账号
		journalInfo.setOppBank(accountBankById.getString("bank.name")); // 对方银行

		setJournalInfo(transbill, journalInfo);
		return journalInfo;
	}
	
	/**
	 * Deduction bills fill their own dates, cashier and rate instead of calling setJournalInfo.
	 * The business, posting and trace dates all come from bizdate, unlike the other builders,
	 * which use the current time as trace date.
	 */
	private static JournalInfo createJournalInfoDeduction(DynamicObject bill) {
		JournalInfo journalInfo = new JournalInfo();
		journalInfo.setSource(2);
		journalInfo.setDirection(2);
		journalInfo.setCreditAmount(bill.getBigDecimal("receiveamount"));
		journalInfo.setDebitAmount(BigDecimal.ZERO);
		DynamicObject currency = bill.getDynamicObject("receivecurrency");
		// With no receive currency, the currency id stays null and the exchange-rate block below
		// is skipped.
		journalInfo.setCurrencyId(currency != null ? currency.getLong("id") : null);
		journalInfo.setBizDate(bill.getDate("bizdate"));
		journalInfo.setDescription(bill.getString("comment"));
		journalInfo.setSourceBillType(bill.getDataEntityType().getName());
		journalInfo.setSourceBillNumber(bill.getString("billno"));
		journalInfo.setBillno(bill.getString("billno"));
		journalInfo.setSourceBillId(bill.getLong("id"));
		journalInfo.setBankCheckFlag(bill.getString("beibankcheckflag"));
		journalInfo.setBatchNo(bill.getString("beibankcheckflag"));
		DynamicObject org = bill.getDynamicObject("scorg");
		// A missing scorg gives org id 0 and also skips the exchange-rate block.
		journalInfo.setOrgId(org != null ? (Long) org.getPkValue() : 0);// 财务组织
		journalInfo.setAccountBankId(bill.getDynamicObject("paybankaccount").getLong("id"));// 己方银行账户
		journalInfo.setAccountBank(bill.getDynamicObject("paybankaccount"));
		journalInfo.setOppUnit(bill.getString("payeename"));
		journalInfo.setOppAcctNumber(bill.getString("payeebanknum"));
		DynamicObject payeeBank = bill.getDynamicObject("payeebank");
		// payeebankname is the default, and it is replaced by the payee bank's localized name when
		// that reference is set.
		journalInfo.setOppBank(bill.getString("payeebankname"));
		if (payeeBank != null) {
			journalInfo.setOppBank(payeeBank.getLocaleString("name").getLocaleValue());
		}
		journalInfo.setPayDate(bill.getDate("bizdate"));
		journalInfo.setPd(bill.getDate("bizdate"));
		journalInfo.setTraceDate(bill.getDate("bizdate"));
		journalInfo.setPreparationdate(bill.getDate("createtime"));
		// The creator reference is required here.
		journalInfo.setCashierId(bill.getDynamicObject("creator").getLong("id"));

		if (org != null && currency != null) {
			long orgId = org.getLong("id");
			// When the org has no standard currency, the destination id stays 0 for the rate
			// lookup.
			DynamicObject baseCurrency = SystemStatusCtrolHelper.getStandardCurrency(orgId);
			long srcCurrencyId = currency.getLong("id");
			long destCurrencyId = 0;
			if (EmptyUtil.isNoEmpty(baseCurrency)) {
				destCurrencyId = baseCurrency.getLong("id");
			}

			BigDecimal exchangeRate = TransBillHelper.getExchangeRateByTable(srcCurrencyId, destCurrencyId, orgId,
					bill.getDate("bizdate"), 0L);
			// An empty rate falls back to 1, so the local amount then equals receiveamount.
			if (EmptyUtil.isEmpty(exchangeRate)) {
				exchangeRate = BigDecimal.ONE;
			}
			journalInfo.setExchangeRate(exchangeRate);

			BigDecimal actPayAmt = bill.getBigDecimal("receiveamount");
			// For example, receiveamount 200 at rate 6.5 gives a local amount of 1300.
			journalInfo.setLocalAmount(actPayAmt.multiply(exchangeRate));
		}

		return journalInfo;
	}

	/**
	 * 调用流水登账接口，对日记账进行登账
	 *
	 * @param journalInfos 登账信息
	 */
	public static void ifmBookJournal(List<JournalInfo> journalInfos) {
		// Each reported id and message is logged. Then all messages, joined by ";", are raised as
		// one KDBizException. An empty result returns normally.
		Map<Long, String> resultMap = bookJournal(journalInfos);
		for (Map.Entry<Long, String> result : resultMap.entrySet()) {
			logger.info("ifmbook errorid：{}, msg：{}", result.getKey(), result.getValue());
		}
		if (EmptyUtil.isNoEmpty(resultMap) && resultMap.size() > 0) {
			logger.info("ifmbook errorsize:{}", resultMap.size());
			String resultMsg = resultMap.values().stream().collect(Collectors.joining(";"));
			throw new KDBizException(ResManager.loadKDString("登记日记账失败，异常信息：%s","JournalBookHelper_0",  "tmc-ifm-common", resultMsg));
		}
	}
	
	/**
	 * A null or empty list skips the remote call and returns an empty map. Otherwise the whole
	 * list is sent as one JSON string to the service's "book" method.
	 */
	public static Map<Long, String> bookJournal(List<JournalInfo> journalInfos) {
		List<Pair<Long, String>> result = new ArrayList<>(6);
		Map<Long, String> errorMap = new HashMap<>(16);
		if (!EmptyUtil.isEmpty(journalInfos)) {
			result = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "book",
			        new Object[] { SerializationUtils.toJsonString(journalInfos) });
		}
		// If the service reports the same id twice, the later message replaces the earlier one.
		for (Pair<Long, String> error : result) {
			errorMap.put(error.getKey(), error.getValue());
		}
		return errorMap;
	}

	/**
	 * Same shape as bookJournal, but calls "cancelBook" with the entity name and the bill primary
	 * keys. Keys are logged joined by "、" only when there are any.
	 */
	public static Map<Long, String> cancelJournal(String billEntityName, List<Long> billPks) {
		List<Pair<Long, String>> result = new ArrayList<>(6);
		Map<Long, String> errorMap = new HashMap<>(16);
		if (billPks != null && billPks.size() > 0) {
			logger.info("tmcbookservice cancelBook billPks:{}", billPks.stream().map(String::valueOf).collect(Collectors.joining("、")));
			result = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "cancelBook",
			        new Object[] { billEntityName, billPks });
		}
		for (Pair<Long, String> error : result) {
			errorMap.put(error.getKey(), error.getValue());
		}
		return errorMap;
	}

	/**
	 * Asks the service's "validateBeforeCancelBook" for messages per bill id. A null or empty key
	 * list returns an empty map without a call.
	 */
	public static Map<Long, String> validateBeforeCancel(String billEntityName, List<Long> billPks) {
		Map<Long, String> errorMap = new HashMap<>(10);
		List<Pair<Long, String>> result = new LinkedList<>();
		if (billPks != null && billPks.size() > 0) {
			result = (List<Pair<Long, String>>) DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice",
					"validateBeforeCancelBook", new Object[] { billEntityName, billPks });
		}
		for (Pair<Long, String> error : result) {
			errorMap.put(error.getKey(), error.getValue());
		}
		return errorMap;
	}
	
	/**
	 * Fills the date, cashier, exchange-rate and local-amount fields shared by receipt and
	 * payment-handling bills. For "ifm_transhandlebill" the rate uses the "org" field, and for
	 * other entities "payeeorg".
	 */
	private static void setJournalInfo(DynamicObject info, JournalInfo journalInfo) {
		DynamicObject payOrg = null;
		String entityName = info.getDataEntityType().getName();
		if ("ifm_transhandlebill".equals(entityName)) {
			payOrg = info.getDynamicObject("org");
		} else {
			payOrg = info.getDynamicObject("payeeorg");
		}
		DynamicObject currency = info.getDynamicObject("currency");

		QFilter qFilter = new QFilter("sourcebillid", "=", info.getPkValue());
		// Takes the business date from the first transaction detail row whose sourcebillid is this
		// bill. With no sort, "first" is whichever row the query returns first.
		DynamicObjectCollection transDetail = QueryServiceHelper.query("ifm_transdetail", "id,bizdate", new QFilter[]{qFilter});
		Date bizDate = null;
		if (!transDetail.isEmpty()) {
			bizDate = transDetail.get(0).getDate("bizdate");
		}
		// With no detail row, the business, posting and book dates all become null.
		journalInfo.setBizDate(bizDate);
		journalInfo.setPd(bizDate);
		// Trace date is the moment of building, not a bill field.
		journalInfo.setTraceDate(new Date());
		journalInfo.setPreparationdate(info.getDate("createtime"));
		journalInfo.setCashierId(info.getDynamicObject("creator").getLong("id"));
		journalInfo.setBookDate(journalInfo.getBizDate());

		if (payOrg != null && currency != null) {
			long orgId = payOrg.getLong("id");
			DynamicObject baseCurrency = SystemStatusCtrolHelper.getStandardCurrency(orgId);
			long srcCurrencyId = currency.getLong("id");
			long destCurrencyId = 0;
			if (EmptyUtil.isNoEmpty(baseCurrency)) {
				destCurrencyId = baseCurrency.getLong("id");
			}

			// The rate is looked up for the detail row's date, which may be null.
			BigDecimal exchangeRate = TransBillHelper.getExchangeRateByTable(srcCurrencyId, destCurrencyId, orgId, bizDate, 0L);
			if (EmptyUtil.isEmpty(exchangeRate)) {
				// An empty rate falls back to 1.
				exchangeRate = BigDecimal.ONE;
			}
			journalInfo.setExchangeRate(exchangeRate);

			BigDecimal actPayAmt = null;
			// Recomputes the amount with the same cross-pay fee rule as the credit amount, so the
			// local amount matches it. For example, actpayamt 1000, fee 5 and rate 7 give 7035.
			if ("ifm_transhandlebill".equals(entityName)) {
				BigDecimal amount = info.getBigDecimal("actpayamt");
				if (info.getBoolean("iscrosspay") && !info.getBoolean("singlestream")) {
					amount = amount.add(info.getBigDecimal("fee"));
				}
				actPayAmt = amount;
			} else {
				actPayAmt = info.getBigDecimal("actrecamt");
			}
			journalInfo.setLocalAmount(actPayAmt.multiply(exchangeRate));
		}
	}
	
	/**
	 * Fills the counterparty fields for non-inner-transfer payment bills. Linkage payments read
	 * them from the bill's bank account, and all others from the payee fields.
	 */
	private static void journalOpp(JournalInfo journalInfo, DynamicObject transbill) {
		String transType = transbill.getString("transtype");
		if (TransTypeEnum.isLinkagePAY(transType)) {
			DynamicObject bankAccount = transbill.getDynamicObject("bankaccount");
			if (bankAccount == null) {
				// Without a bank account the counterparty fields are left unset.
				return;
			}
			// Reloads the account with only bank, company and bankaccountnumber.
			bankAccount = TmcDataServiceHelper.loadSingleFromCache(bankAccount.getPkValue(), "bd_accountbanks", "bank,company,bankaccountnumber");
			DynamicObject bank = bankAccount.getDynamicObject("bank");
			DynamicObject company = bankAccount.getDynamicObject("company");
			// A missing company or bank gives an empty string rather than null.
			journalInfo.setOppUnit(company != null ? company.getString("name") : ""); //对方单位
			journalInfo.setOppAcctNumber(bankAccount.getString("bankaccountnumber")); // 对方帐号
			
			journalInfo.setOppBank(bank != null ? bank.getString("name") : ""); //对方银行
		} else {
			journalInfo.setOppUnit(transbill.getString("payeename"));
			journalInfo.setOppAcctNumber(transbill.getString("payeebanknum"));
			DynamicObject payeeBank = transbill.getDynamicObject("payeebank");
			if (payeeBank != null) {
				// The payee bank's localized name takes precedence over the typed payeebankname.
				journalInfo.setOppBank(payeeBank.getLocaleString("name").getLocaleValue());
			} else {
				journalInfo.setOppBank(transbill.getString("payeebankname"));
			}
		}
	}
}
