// Stand-in for the host platform's before-F7-select event (kd.bos); only the members this module calls.
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /** The show parameter of the picker about to open. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
