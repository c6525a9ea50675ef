/*
 * Checks one instance message text and two static ones; the row tip turns the argument 2 into row
 * 3 (第3行).
 */
package kd.tmc.ifm.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IfmBizResourceTest {

    @Test
    void instanceAndStaticMessagesAndTheRowTipFromOne() {
        assertEquals("当前账户存在在途付款单：", new IfmBizResource().getCloseacctExistpbill());
        assertEquals("利率配置至少需要两行数据", IfmBizResource.getIntAtLeast2RowTip());
        assertEquals("请填写“活期利率配置”第3行:“结束值”。", IfmBizResource.getDepEndIsNUllTip("活期", 2));
    }
}
