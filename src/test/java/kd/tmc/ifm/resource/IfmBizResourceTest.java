package kd.tmc.ifm.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IfmBizResourceTest {

    @Test
    void messages() {
        IfmBizResource res = new IfmBizResource();
        assertEquals("当前账户存在在途付款单：", res.getCloseacctExistpbill());
        assertEquals("操作失败，未找到内部账户对应的银行账户。", res.checkBankAcctNull());
        assertEquals("%1$s单据[%2$s]；", res.getExistTargetBillDetail());
        assertEquals("利率配置至少需要两行数据", IfmBizResource.getIntAtLeast2RowTip());
        assertEquals("请填写“定期利率配置”第1行:“结束值”。", IfmBizResource.getDepEndIsNUllTip("定期", 0));
        assertEquals("请填写“活期利率配置”第3行:“结束值”。", IfmBizResource.getDepEndIsNUllTip("活期", 2));
    }
}
