/*
 * Carries one journal entry as a plain mutable bean. Every field except the own account object has
 * a getter and a setter. No setter checks, converts or derives anything, so the caller must fill
 * each field it needs and keep amounts, rate and local amount consistent itself.
 */
package kd.tmc.ifm.bean;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A journal entry sent to the cashier's book service as JSON: source 2 (this module), direction 1
 * for receipts and 2 for payments. The own account travels as accountBankId; the account object
 * itself stays out of the JSON.
 */
public class JournalInfo {
    /**
     * An int, so it reads 0 until set, while the boxed fields read null.
     */
    private int source;
    /**
     * Also 0 until set, which matches neither direction code.
     */
    private int direction;
    /**
     * The credit and debit amounts are set separately, and nothing here ties either of them to
     * direction.
     */
    private BigDecimal creditAmount;
    private BigDecimal debitAmount;
    private Long currencyId;
    private Date bizDate;
    private String description;
    /**
     * The settlement type is held by id and its number is held separately in settlementNumber;
     * neither fills the other.
     */
    private Long settlementTypeId;
    private String settlementNumber;
    private String sourceBillType;
    private String sourceBillNumber;
    /**
     * billno is separate from sourceBillNumber, and each must be set on its own.
     */
    private String billno;
    private Long sourceBillId;
    private String bankCheckFlag;
    private String batchNo;
    private Long orgId;
    /**
     * Not filled from accountBank, so setting the account object leaves this id unchanged.
     */
    private Long accountBankId;
    /**
     * Has only a setter, so nothing in this class reads it back.
     */
    private DynamicObject accountBank;
    private String oppUnit;
    private String oppAcctNumber;
    private String oppBank;
    /**
     * Each date is held on its own, and none defaults to bizDate or to another date.
     */
    private Date payDate;
    private Date pd;
    private Date traceDate;
    private Date preparationdate;
    private Long cashierId;
    private Date bookDate;
    private BigDecimal exchangeRate;
    /**
     * Not computed from exchangeRate and the amounts; both are stored as given.
     */
    private BigDecimal localAmount;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        // Any int is accepted, and no code value is checked.
        this.source = source;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        // Accepts any int, not only the two direction codes.
        this.direction = direction;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        // Stores the caller's Date object itself, so later changes to that object show through
        // this entry. The same holds for every Date setter here.
        this.bizDate = bizDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSettlementTypeId() {
        return settlementTypeId;
    }

    public void setSettlementTypeId(Long settlementTypeId) {
        this.settlementTypeId = settlementTypeId;
    }

    public String getSettlementNumber() {
        return settlementNumber;
    }

    public void setSettlementNumber(String settlementNumber) {
        this.settlementNumber = settlementNumber;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public String getSourceBillNumber() {
        return sourceBillNumber;
    }

    public void setSourceBillNumber(String sourceBillNumber) {
        this.sourceBillNumber = sourceBillNumber;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getBankCheckFlag() {
        return bankCheckFlag;
    }

    public void setBankCheckFlag(String bankCheckFlag) {
        this.bankCheckFlag = bankCheckFlag;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAccountBankId() {
        return accountBankId;
    }

    public void setAccountBankId(Long accountBankId) {
        this.accountBankId = accountBankId;
    }

    /**
     * Does not touch accountBankId, so set both when both are needed.
     */
    public void setAccountBank(DynamicObject accountBank) {
        this.accountBank = accountBank;
    }

    public String getOppUnit() {
        return oppUnit;
    }

    public void setOppUnit(String oppUnit) {
        this.oppUnit = oppUnit;
    }

    public String getOppAcctNumber() {
        return oppAcctNumber;
    }

    public void setOppAcctNumber(String oppAcctNumber) {
        this.oppAcctNumber = oppAcctNumber;
    }

    public String getOppBank() {
        return oppBank;
    }

    public void setOppBank(String oppBank) {
        this.oppBank = oppBank;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public Date getPd() {
        return pd;
    }

    public void setPd(Date pd) {
        this.pd = pd;
    }

    public Date getTraceDate() {
        return traceDate;
    }

    public void setTraceDate(Date traceDate) {
        this.traceDate = traceDate;
    }

    public Date getPreparationdate() {
        return preparationdate;
    }

    public void setPreparationdate(Date preparationdate) {
        this.preparationdate = preparationdate;
    }

    public Long getCashierId() {
        return cashierId;
    }

    public void setCashierId(Long cashierId) {
        this.cashierId = cashierId;
    }

    public Date getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        this.bookDate = bookDate;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(BigDecimal localAmount) {
        this.localAmount = localAmount;
    }
}
