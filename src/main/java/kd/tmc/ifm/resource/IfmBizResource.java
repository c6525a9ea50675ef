/*
 * Supplies the user-facing prompt and error texts for financing and internal account checks. Each
 * method hands ResManager.loadKDString a Chinese default sentence, a key of the form
 * IfmBizResource_N and the shared resource group, and returns the resulting string. The methods
 * keep no state, so the order of calls does not matter. The upper methods are instance methods, so
 * callers need an IfmBizResource object, while the lower ones are static. Two of the methods need
 * arguments filled in: one by the caller, the other here.
 */
package kd.tmc.ifm.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 融资管理业务提示类信息
 */
public class IfmBizResource {
    /**
     * Resource group name passed with every lookup, so all keys in this class resolve within the
     * same group; a key looked up under another group would not find these entries.
     */
    private final static String TMC_IFM_COMMON = "tmc-ifm-common";

    /************************** 账户管理 start **************************/
    public String getCloseacctExistpbill() {
        // The text ends with a colon, so the caller is expected to append the in-transit payment
        // bills after it; the code-freeze messages that follow, for agent-payment bills and
        // receipt bills, also end with a colon.
        return ResManager.loadKDString("当前账户存在在途付款单：", "IfmBizResource_1", TMC_IFM_COMMON);
    }

    public String getCloseacctExistagentpbill() {
        return ResManager.loadKDString("当前账户存在在途代发单：", "IfmBizResource_2", TMC_IFM_COMMON);
    }

    public String getCloseacctOpperror() {
        return ResManager.loadKDString("请先处理再进行销户。", "IfmBizResource_3", TMC_IFM_COMMON);
    }

    public String getCloseacctOprerror() {
        return ResManager.loadKDString("请跟进处理，以免影响后续销户流程。请确认是否仍要提交销户申请。", "IfmBizResource_4", TMC_IFM_COMMON);
    }

    public String getCloseacctExistrbill() {
        return ResManager.loadKDString("当前账户存在在途收款单：", "IfmBizResource_5", TMC_IFM_COMMON);
    }


   /**
    * Warning for closing an account whose cashier journal balance is not zero; it ends with a
    * request for confirmation, so it reads as a prompt to continue rather than a hard block.
    */
   public String getTipCasamt(){
        return ResManager.loadKDString("当前账户的出纳日记账余额不为零，请跟进处理，以免影响后续销户流程。请确认是否继续。",
               "IfmBizResource_6", TMC_IFM_COMMON);
   }

   public String getTipCascheck(){
        return ResManager.loadKDString("当前账户日记账和对账单存在未勾对数据，请跟进处理，以免影响后续销户流程。请确认是否继续。",
                "IfmBizResource_7", TMC_IFM_COMMON);
   }

   /**
    * Methods 8 and 9 return the same sentence under different keys, so each can be translated on
    * its own; swapping their keys would not change the Chinese default text.
    */
   public String getTipsCheckInnerAccStatus(){
        return ResManager.loadKDString("所选账户为非已销户状态，不允许进行反销户。",
                "IfmBizResource_8", TMC_IFM_COMMON);
   }

   public String getTipsCheckBankAccStatus() {
       return ResManager.loadKDString("所选账户为非已销户状态，不允许进行反销户。",
               "IfmBizResource_9", TMC_IFM_COMMON);
   }

   /**
    * Reported when the same opening bank already has an internal account with the same account
    * number.
    */
   public String getCheckBankAccountNumber(){
       return ResManager.loadKDString("该开户行已存在相同账号的内部账户。",
               "IfmBizResource_10", TMC_IFM_COMMON);
   }

   public String checkBankAcctNull(){
       return ResManager.loadKDString("操作失败，未找到内部账户对应的银行账户。",
               "IfmBizResource_11", TMC_IFM_COMMON);
   }

   public String checkOpenDate(){
       return ResManager.loadKDString("开户日期不允许晚于当前日期。",
               "IfmBizResource_12", TMC_IFM_COMMON);
   }
   /************************** 账户管理 end **************************/


    /************************** 申请单 start **************************/
    public String checkBizStatus(){
        // Refuses a second charge-back on a bill that has already been charged back; the next
        // method refuses submitting such a bill.
        return ResManager.loadKDString("已退单的单据无法再次退单。",
                "IfmBizResource_13", TMC_IFM_COMMON);
    }
    public String checkBizStatusForSubmit() {
        return ResManager.loadKDString("已退单的单据无法提交。",
                "IfmBizResource_24", TMC_IFM_COMMON);
    }

    /**
     * Only bills still in the saved, unsubmitted state may be charged back.
     */
    public String checkBillStatusChargedBack(){
        return ResManager.loadKDString("单据状态只有暂存状态的才能退单。",
                "IfmBizResource_14", TMC_IFM_COMMON);
    }

    public String checkChargeBackOpinionNotNull(){
        return ResManager.loadKDString("退单请填写受理意见。",
                "IfmBizResource_15", TMC_IFM_COMMON);
    }

    public String checkSignDateNotNull(){
        return ResManager.loadKDString("合同签约日期不能为空。",
                "IfmBizResource_16", TMC_IFM_COMMON);
    }

    public String checkStartDateNotNull(){
        return ResManager.loadKDString("合同开始日期不能为空。",
                "IfmBizResource_17", TMC_IFM_COMMON);
    }

    public String checkEndDateNotNull(){
        return ResManager.loadKDString("合同结束日期不能为空。",
                "IfmBizResource_18", TMC_IFM_COMMON);
    }

    /**
     * The contract start date may not be earlier than the signing date; together with the next
     * message, this gives the order signing date, start date, end date.
     */
    public String checkSignDateAndStartDate(){
        return ResManager.loadKDString("合同开始日期不能小于签约日期。",
                "IfmBizResource_19", TMC_IFM_COMMON);
    }

    public String checkEndDateAndStartDate(){
        return ResManager.loadKDString("合同开始日期不能晚于合同结束日期。",
                "IfmBizResource_20", TMC_IFM_COMMON);
    }

    public String checkLimitClauseExplain(){
        return ResManager.loadKDString("限制性条件说明不能为空。",
                "IfmBizResource_21", TMC_IFM_COMMON);
    }
    public String checkSubmitDataNum() {
        return ResManager.loadKDString("请选择一条需要提交的记录。",
                "IfmBizResource_22", TMC_IFM_COMMON);
    }
    public String checkDownStreamBillStatus() {
        return ResManager.loadKDString("下游单据状态暂存状态时才能反审核。",
                "IfmBizResource_23", TMC_IFM_COMMON);
    }

    public String checkIfmBillsStatus() {
        return ResManager.loadKDString("该合同在融资管理存在在途的下游单据，不能结束合同。",
                "IfmBizResource_25", TMC_IFM_COMMON);
    }

    public String checkTransDate() {
        return ResManager.loadKDString("合同已到期，不能激活。",
                "IfmBizResource_26", TMC_IFM_COMMON);
    }
    public String getExistTargetBillError() {
        return ResManager.loadKDString("操作失败，已存在下游单据。",
                "IfmBizResource_33", TMC_IFM_COMMON);
    }
    public String getExistTargetBillDetail() {
        // Holds String.format-style positional slots that this method does not fill: the caller
        // supplies the bill type as %1$s and the bill number as %2$s. With "Loan" and "A001", for
        // example, the result is "Loan单据[A001]；".
        return ResManager.loadKDString("%1$s单据[%2$s]；",
                "IfmBizResource_34", TMC_IFM_COMMON);
    }

    /************************** 申请单 end **************************/


    /************************** 合同 start **************************/
    public String checkContractNo() {
        return ResManager.loadKDString("合同号已存在。",
                "IfmBizResource_27", TMC_IFM_COMMON);
    }

    /************************** 合同 end **************************/

    /************************** 融资业务受理单 start **************************/

    public String getInnerAuth(){
        // The enable and disable messages for authorised bank receipt queries are paired, each
        // telling the user that the state is already set.
        return ResManager.loadKDString("授权查询银行回单已开启，请勿重复操作",
                "IfmBizResource_29", TMC_IFM_COMMON);
    }

    public String getInnerUnAuth(){
        return ResManager.loadKDString("授权查询银行回单已关闭，请勿重复操作",
                "IfmBizResource_30", TMC_IFM_COMMON);
    }

    public String getUnAuditMsgJudgeBillSrc() {
        return ResManager.loadKDString("由贷款业务受理生成的放款单，不允许反审核。",
                "IfmBizResource_39", TMC_IFM_COMMON);
    }

    public String getUnAuditMsgJudgeReapyBillSrc() {
        return ResManager.loadKDString("由贷款业务受理生成的还款单，不允许反审核。",
                "IfmBizResource_40", TMC_IFM_COMMON);
    }
    public String checkFinProductForSubmit() {
        return ResManager.loadKDString("请填写“结算中心贷款产品”。",
                "IfmBizResource_41", TMC_IFM_COMMON);
    }

    /**
     * The operation is allowed only when the outstanding unrepaid or unreceived principal is
     * greater than zero.
     */
    public String getUnRepayAmtIsNotNull() {
        return ResManager.loadKDString("未还/未收本金大于0才能进行该操作",
                "IfmBizResource_49", TMC_IFM_COMMON);
    }

    /************************** 融资业务受理单 end **************************/

    /************************** 贷款利率管理 start **************************/

    public static String getIntAtLeast2RowTip() {
        // The limits of at least two and at most ten rows appear only in the message texts; the
        // row counts themselves are checked by the callers.
        return ResManager.loadKDString("利率配置至少需要两行数据",
                "IfmBizResource_50", TMC_IFM_COMMON);
    }

    public static String getIntAtMost10RowTip() {
        return ResManager.loadKDString("利率配置最多10行数据",
                "IfmBizResource_51", TMC_IFM_COMMON);
    }

    public static String getDepEndIsNUllTip(String entryTypeName, int rowIdx) {
        // Unlike the %1$s form above, the {0} and {1} slots are filled here. rowIdx is zero-based
        // and is shifted by one for display, so entryTypeName "存款" and rowIdx 0 produce a message
        // naming row 1.
        return ResManager.loadKDString("请填写“{0}利率配置”第{1}行:“结束值”。",
                "IfmBizResource_52", TMC_IFM_COMMON, entryTypeName, rowIdx + 1);
    }

    public static String getLessThanDepBeginTip() {
        return ResManager.loadKDString("填入的结束值必须大于起始值",
                "IfmBizResource_53", TMC_IFM_COMMON);
    }

    /**
     * Along with the message before it, this sets the row rule: each end value must be greater
     * than its own start value and less than the next row's end value, so the end values rise from
     * row to row.
     */
    public static String getGreatThanNextDepEndTip() {
        return ResManager.loadKDString("填入的结束值必须小于下一行的结束值",
                "IfmBizResource_54", TMC_IFM_COMMON);
    }

    /************************** 贷款利率管理 end **************************/

    public static String getCalIntEndDateBeforeStartIntDate() {
        // The interest calculation end date may not fall before the activation date.
        return ResManager.loadKDString("计息结束日期不能早于启用日期。",
                "IfmBizResource_31", TMC_IFM_COMMON);
    }


    public static String getAmountTip() {
        return ResManager.loadKDString("请填写“借款金额”。",
                "IfmBizResource_32", TMC_IFM_COMMON);
    }

    /**
     * Titles for the internal detail ledger and its list view, followed by the message shown when
     * no internal detail ledger is linked.
     */
    public static String getDetails() {
        return ResManager.loadKDString("内部明细账",
                "IfmBizResource_46", TMC_IFM_COMMON);
    }

    public static String getDetailList() {
        return ResManager.loadKDString("内部明细账列表",
                "IfmBizResource_47", TMC_IFM_COMMON);
    }

    public static String getNoDetail() {
        return ResManager.loadKDString("没有关联的内部明细账",
                "IfmBizResource_48", TMC_IFM_COMMON);
    }
}
