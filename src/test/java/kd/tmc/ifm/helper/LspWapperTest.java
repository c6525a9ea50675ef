/*
 * Drives LspWapper over the ListShowParameter inside a BeforeF7SelectEvent. Each wrapper call is
 * checked directly on that same lsp object, so the steps build on one another in order.
 */
package kd.tmc.ifm.helper;

import static kd.tmc.ifm.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifm.TestData;

class LspWapperTest {

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void wrapperChangesTheListParameter() {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("ifm_inneracct");
        lsp.getListFilterParameter().getQFilters().add(new QFilter("a", "=", 1));
        // Wrapping alone is expected to switch the form id to bos_list.
        LspWapper w = new LspWapper(new BeforeF7SelectEvent(lsp));
        assertEquals("bos_list", lsp.getFormId());

        QFilter f1 = new QFilter("b", "=", 2);
        // setFilters drops the earlier filter on "a", leaving only f1, and turns org isolation
        // off. coverFilters likewise leaves only its own filter.
        w.setFilters(f1);
        assertFalse(lsp.isIsolationOrg());
        assertEquals(Collections.singletonList(f1), lsp.getListFilterParameter().getQFilters());
        QFilter f2 = new QFilter("c", "=", 3);
        w.coverFilters(f2);
        assertEquals(Collections.singletonList(f2), lsp.getListFilterParameter().getQFilters());

        // registerScript adds a form-config plugin with the script name as class name and type 1.
        // clearPlugins then empties that list.
        w.registerScript("s1");
        assertEquals("s1", lsp.getFormConfig().getPlugins().get(0).getClassName());
        assertEquals(1, lsp.getFormConfig().getPlugins().get(0).getType());
        w.clearPlugins();
        assertTrue(lsp.getFormConfig().getPlugins().isEmpty());
        // Custom plugins can be given as a class, stored by its name, or as a name string, and
        // they keep call order.
        w.registerPlugin(AbstractListPlugin.class);
        w.registerPlugin("x.P");
        assertEquals(Arrays.asList(AbstractListPlugin.class.getName(), "x.P"), lsp.getCustPlugins());

        // A stored list-option row for the entity, whose pageRows of 50 setMergeRow is expected to
        // load alongside the merge-row flag.
        save("bos_listuseroption", "user", 1L, "entity", "ifm_inneracct", "options", "{\"pageRows\":50}");
        w.setMergeRow(true);
        assertTrue(lsp.getListUserOption().isMergeRow());
        assertEquals(50, lsp.getListUserOption().getOptions().get("pageRows"));

        // setStyleWithParentView copies the parent view's show type, target key and app id onto
        // lsp and grants it the right to open.
        FormShowParameter parent = new FormShowParameter();
        parent.setFormConfig(new FormConfig());
        parent.getFormConfig().setShowType(ShowType.Modal);
        parent.getOpenStyle().setTargetKey("tabap");
        parent.setAppId("ifm");
        w.setStyleWithParentView(new FormView(parent));
        assertEquals(ShowType.Modal, lsp.getOpenStyle().getShowType());
        assertEquals("tabap|ifm", lsp.getOpenStyle().getTargetKey() + "|" + lsp.getAppId());
        assertTrue(lsp.isHasRight());
    }
}
