/*
 * Common base for these forms. It wraps ValidatorForm so the result of declarative validation is
 * remembered in a flag. It also gives subclasses EmptyUtil-backed isEmpty helpers and a shared
 * errors field to return.
 */
package com.fenmeto.everymail.journal.web.form;

import com.fenmeto.util.EmptyUtil;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

public abstract class BaseForm extends ValidatorForm {

	private static final long serialVersionUID = -5109574918929045002L;

	protected boolean validationErrors = false;
	/**
	 * Subclasses assign their ActionErrors here before returning them; this class never reads it.
	 */
	protected ActionErrors errors = null;

	public BaseForm() {
	}

	public boolean isEmpty(String string) {
		return EmptyUtil.isEmpty(string);
	}

	public boolean isEmpty(Object[] array) {
		return EmptyUtil.isEmpty(array);
	}

	public boolean isEmpty(Collection<?> collection) {
		return EmptyUtil.isEmpty(collection);
	}

	public final boolean hasValidationErrors() {
		return validationErrors;
	}

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		ActionErrors errs = super.validate(mapping, request);
		// A null result and an empty one both count as no errors.
		validationErrors = errs != null && !errs.isEmpty();
		return errs;
	}

}
