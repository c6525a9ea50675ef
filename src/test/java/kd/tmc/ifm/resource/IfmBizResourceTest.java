package kd.tmc.ifm.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IfmBizResourceTest {

    @Test
    void rowTipFillsTheTypeAndTheRowNumberFromOne() {
        assertEquals("请填写“活期利率配置”第3行:“结束值”。", IfmBizResource.getDepEndIsNUllTip("活期", 2));
    }
}
