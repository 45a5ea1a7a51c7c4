/*
 * Edits a request body either as free text or as a list of name/value parameters, switching
 * between them on a page book driven by a check box. doRefresh copies the input's
 * parametersEnabled flag to the check box and shows the matching page. Edits flow back the other
 * way. Toggling the box writes the flag and refreshes. Typing in the text area runs an EMF set
 * command for the body content through the base class execute. The word-wrap action is enabled
 * only while the text page shows non-empty content.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.Objects;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFSetCommandRunnable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.rest.api.APIPackage;
import oracle.eclipse.tools.rest.api.BodyInput;
import oracle.eclipse.tools.rest.api.Request;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.PageBook;

public final class BodyInputViewer extends BaseObjectViewer<BodyInput> {
	private Button checkButton;
	private PageBook pageBook;
	private StyledText text;
	private IAction toogleWordWrapAction;
	private NameValuePairControl parameterControl;

	public BodyInputViewer(IRESTServiceContext context) {
		super(context);
	}

	@Override
	protected void dispose() {
		checkButton = null;
		pageBook = null;
		text = null;
		toogleWordWrapAction = null;
		parameterControl = null;
		super.dispose();
	}

	@Override
	protected Control doCreateControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		final Composite composite = toolkit.createComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		checkButton = toolkit.createButton(composite, Messages.showAsListLabel, SWT.CHECK);
		DTRTUIUtil.applyGrabHorizontallyGridData(checkButton);

		pageBook = new PageBook(composite, SWT.NONE);
		DTRTUIUtil.applyGrabAllGridData(pageBook);
		toolkit.adapt(pageBook);

		// page 0 is the text editor, page 1 the parameter list
		createTextControl(managedForm, toolkit, pageBook);
		// doRefresh picks pages by index from getChildren, so it depends on this creation order.
		createListControl(managedForm, toolkit, pageBook);

		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleShowAsList();
			}
		});
		return composite;
	}

	/**
	 * Returns the widget on the visible page instead of the outer composite: the parameter control
	 * when the box is checked, otherwise the text. It returns null before creation and after
	 * dispose, because checkButton is null then.
	 */
	public Control getControl() {
		return checkButton == null ? null : checkButton.getSelection() ? parameterControl : text;
	}

	private Control createTextControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		final Composite composite = toolkit.createComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		text = new StyledText(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		toolkit.adapt(text, true, true);
		DTRTUIUtil.applyGrabAllGridData(text);
		toogleWordWrapAction = DTRTUIUtil.createToogleWordWrapAction(text);
		// Starts disabled. doRefresh enables it only for the text page with non-empty content.
		toogleWordWrapAction.setEnabled(false);

		final ToolBar toolBar = new ToolBar(composite, SWT.VERTICAL);
		DTRTUIUtil.applyGrabVerticalGridData(toolBar).verticalAlignment = SWT.TOP;
		DTRTUIUtil.renderAction(toolBar, toogleWordWrapAction);

		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				handleText();
			}
		});
		return composite;
	}

	private Control createListControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
		// The handler edits the BODY_INPUT parameters feature. doRefresh later supplies the
		// request that owns the body.
		parameterControl = new NameValuePairControl(toolkit, parent, SWT.NONE)
				.setActionHandler(new RequestNameValueActionHandler(getContext(), APIPackage.Literals.BODY_INPUT__PARAMETERS)
						.setExecuteActionCommand(true));
		return parameterControl;
	}

	@Override
	protected void doRefresh() {
		// The cast relies on createListControl having installed a RequestNameValueActionHandler.
		final RequestNameValueActionHandler handler = (RequestNameValueActionHandler) parameterControl.getActionHandler();
		if (getInput() != null) {
			// The selection is written only when it differs from the model flag.
			if (checkButton.getSelection() != getInput().isParametersEnabled()) {
				checkButton.setSelection(getInput().isParametersEnabled());
			}

			if (getInput().isParametersEnabled()) {
				// The request is given to the handler only when the body sits directly inside a
				// Request. Otherwise the handler keeps whatever request it had before.
				if (getInput().eContainer() instanceof Request) {
					handler.setRequest(getAffectedObject(), (Request) getInput().eContainer());
				}
				parameterControl.setInput(getInput().getParameters());
				pageBook.showPage(pageBook.getChildren()[1]);
				toogleWordWrapAction.setEnabled(false);
			} else {
				DTRTUIUtil.setText(text, getInput().getContent());
				pageBook.showPage(pageBook.getChildren()[0]);
				toogleWordWrapAction.setEnabled(!DTRTUtil.isEmpty(getInput().getContent()));
			}
		} else {
			// With no input, the widgets are disabled and the handler's request and the text are
			// cleared.
			setEnabled(false);
			handler.setRequest(null);
			text.setText("");
			toogleWordWrapAction.setEnabled(false);
		}
	}

	protected void handleShowAsList() {
		final boolean parametersEnabled = checkButton.getSelection();
		// The flag is set directly on the input, not through execute. Comparing with the model
		// skips any selection that already matches it.
		if (getInput() != null && parametersEnabled != getInput().isParametersEnabled()) {
			getInput().setParametersEnabled(parametersEnabled);
			refresh();
		}
	}

	protected void handleText() {
		final String body = StringUtil.toNotEmptyString(text.getText());
		// The null check keeps the listener idle when doRefresh clears the text for a missing
		// input. The equality check avoids a command when the text already equals the stored
		// content.
		if (getInput() != null && !Objects.equals(body, getInput().getContent())) {
			final EMFSetCommandRunnable runnable = new EMFSetCommandRunnable();
			runnable.setObject(getInput());
			runnable.setStructuralFeature(APIPackage.Literals.BODY_INPUT__CONTENT, Messages.setBodyCommand);
			runnable.setValue(body);
			execute(runnable);
		}
	}

	public void setEnabled(boolean enabled) {
		// checkButton is null before creation and after dispose. All three widgets are created
		// together, so this one check guards each of them.
		if (checkButton != null) {
			checkButton.setEnabled(enabled);
			parameterControl.setEnabled(enabled);
			text.setEnabled(enabled);
		}
	}
}
