// Stand-in for the host platform's list plug-in base (kd.bos); only the members this module calls.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
