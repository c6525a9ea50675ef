/*
 * Wraps a list show parameter, usually taken from an F7 selection event. Callers can then replace
 * its filters, plugins, merge-row option and popup style before the list opens. Every method
 * changes the wrapped parameter in place. The form config is loaded from the metadata cache on
 * first need and stored back on the parameter, so later plugin and option calls work on the same
 * config.
 */
package kd.tmc.ifm.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * ListShowParameter Wapper.<br>
 * 
 * 方便在beforeF7Select中对f7的list进行控制。<br>
 * 支持通过setFilters或coverFilters覆盖列表过滤条件。
 */
public class LspWapper {
	/**
	 * The caller's parameter itself, changed directly rather than copied.
	 */
	private ListShowParameter lsp;
	
	/**
	 * 为了在beforeF7Select事件中使用。<br>
	 * 
	 * @param e 
	 */
	public LspWapper(BeforeF7SelectEvent e){
		// The event's show parameter must be a ListShowParameter, or the cast throws
		// ClassCastException.
		this((ListShowParameter)e.getFormShowParameter());
	}
	
	/**
	 * 
	 * @param fsp 
	 */
	public LspWapper(ListShowParameter fsp){
		lsp = fsp;
		
		// 未指定表单时使用默认列表表单
		if (lsp.getFormId() == null) {
			lsp.setFormId("bos_list");
		}
	}
	
	/**
	 * Same as coverFilters, except that organization isolation is turned off first.
	 */
	public void setFilters(QFilter...filters){
		// 关闭默认组织隔离
		lsp.setIsolationOrg(false);
		coverFilters(filters);
	}

	public void coverFilters(QFilter...filters) {
		coverFilters(Arrays.asList(filters));
	}

	public void coverFilters(List<QFilter> filters) {
		// Replaces the list's filters rather than adding to them.
		lsp.getListFilterParameter().setQFilters(filters);
	}

	public void clearPlugins(){
		// 清除所有的插件
		List<Plugin> plugins = getOrCreateFormConfig().getPlugins();
		// Call this before registerScript if only the newly registered scripts should remain.
		plugins.clear();
	}
	
	public void registerScript(String script){
		List<Plugin> plugins = getOrCreateFormConfig().getPlugins();
		Plugin p	= new Plugin();
		p.setClassName(script);
		p.setType(1);
		plugins.add(p);
	}
	
	public void registerPlugin(Class<? extends AbstractListPlugin> plugin){
		lsp.addCustPlugin(plugin.getName());	
	}
	
	public void registerPlugin(String classFullName){
		lsp.addCustPlugin(classFullName);
	}
	
	private FormConfig getOrCreateFormConfig() {
		FormConfig formConfig = lsp.getFormConfig();
		if(formConfig==null){
			// Loaded by form id and stored on the parameter, so later calls reuse this same
			// config.
			formConfig = FormMetadataCache.getFormConfig(lsp.getFormId());
			lsp.setFormConfig(formConfig);
		}
		return formConfig;
	}
	
	private String getEntityKey() {
		return lsp.getBillFormId();
	}
	
	public void setMergeRow(boolean mergeRow){
		// Starts from the current user's saved list options for the bill form and changes only
		// mergeRow. A non-numeric user id makes Long.parseLong throw.
		Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
				Long.parseLong(RequestContext.get().getUserId()), getEntityKey(), getOrCreateFormConfig().getListUserOption(), null);
		ListUserOption listUserOption = new ListUserOption(listUserOptions);
		listUserOption.setMergeRow(mergeRow);
		
		lsp.setListUserOption(listUserOption);
	}
	
	/**
	 * 列表的弹出形态与当前view相关
	 * @param parentView
	 */
	public void setStyleWithParentView(IFormView parentView) {
		// Copies the parent's show type, target key and app id so that the list opens the way the
		// parent form does. It also grants list rights.
		ShowType showType = parentView.getFormShowParameter().getFormConfig().getShowType();
		lsp.getOpenStyle().setTargetKey(parentView.getFormShowParameter().getOpenStyle().getTargetKey());
		lsp.getOpenStyle().setShowType(showType);
		lsp.setAppId(parentView.getFormShowParameter().getAppId());
        lsp.setHasRight(true);
	}
	
}
