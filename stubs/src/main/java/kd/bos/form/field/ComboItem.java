// Stand-in for the host platform's combo item (kd.bos); only the members this module calls.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Nothing in this project reads an item's caption or value back, so the stand-in keeps neither. */
public class ComboItem {
    public ComboItem(LocaleString caption, String value) {
    }
}
