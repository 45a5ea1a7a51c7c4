/*
 * Adds a collapsible section below the query parameter list that shows the variable definition of
 * the selected parameter. The overridden viewer factory creates the list viewer first and the
 * section second, then links them with a selection listener. On each selection change the listener
 * passes the stored service context, the selected QueryParameter as variable definition provider,
 * and its variable definition (or null) to the VariableViewer. Selected rows are unwrapped from
 * DescribableQueryParameter where needed.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableQueryParameter;
import oracle.eclipse.tools.rest.api.QueryParameter;
import oracle.eclipse.tools.rest.api.QueryParameterVariableType;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.vbundle.ui.rest.VariableViewer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class QueryParameterControl extends NameValuePairControl {
	
	/**
	 * Lets a RequestObject serve directly as viewer input by expanding it to its query parameters;
	 * any other input is handled as ArrayContentProvider handles arrays and collections.
	 */
	public static class QueryParameterContentProvider extends ArrayContentProvider {
		/* (non-Javadoc)
		 *	@see org.eclipse.jface.viewers.ArrayContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof RequestObject) {
				// Recurses with the parameter collection, which then takes the superclass path.
				return getElements(((RequestObject) inputElement).getQueryParameters());
			}
			return super.getElements(inputElement);
		}
	}
	
	/**
	 * Created in createNameValuePairViewer, which runs during the superclass constructor; null
	 * before that and after dispose.
	 */
	private VariableViewer<QueryParameter, QueryParameterVariableType> variableViewer;
	/**
	 * Assigned only after the superclass constructor has built the viewers, so the selection
	 * listener reads it when a selection changes, not during construction.
	 */
	private IRESTServiceContext context;
	
	public QueryParameterControl(IRESTServiceContext context, Composite parent, int style) {
		super(parent, style);
		this.context = context;
	}
	
	public QueryParameterControl(IRESTServiceContext context, FormToolkit toolkit, Composite parent, int style) {
		super(toolkit, parent, style);
		this.context = context;
	}
	
	/* (non-Javadoc)
	 *	@see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// The own resources are released first; super.dispose then disposes the action handler and
		// the widget.
		this.context = null;
		if(this.variableViewer != null) {
			this.variableViewer.dispose();
			this.variableViewer = null;
		}
		super.dispose();
	}
	
	/* (non-Javadoc)
	 *	@see oracle.eclipse.tools.ide.ui.rest.util.NameValuePairControl#createNameValuePairViewer(org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected MultiValueViewer createNameValuePairViewer(FormToolkit toolkit) {
		
		MultiValueViewer.MultiValueViewerCreationOptions options = createMultiValueViewerCreationOptions();
		// Kept local and returned, because NameValuePairControl.createContents stores the result
		// in its own field.
		MultiValueViewer viewer = new MultiValueViewer();
		viewer.addListener(new DTRTViewer.ViewerAdapter() {
			@Override
			public void handleAction(DTRTViewer viewer, DTRTViewer.IViewerAction action) {
				QueryParameterControl.this
						.handleAction(action);
			}
		});
		// Created before the expandable section, so the viewer's control comes first among this
		// composite's children; QueryParameterViewer relies on that when it takes child index 0.
		viewer.createControl(toolkit, this, options);
		
		ExpandableComposite composite = toolkit.createExpandableComposite(this, ExpandableComposite.SHORT_TITLE_BAR
				| ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT | ExpandableComposite.CLIENT_INDENT
				| ExpandableComposite.TWISTIE);
		composite.setText(Messages.queryParamVariables);
		// The section also grabs all grid space, sharing the one-column layout with the list above
		// it.
		DTRTUIUtil.applyGrabAllGridData(composite);
		toolkit.adapt(composite);
		
		Composite container = toolkit.createComposite(composite);
		// The container has two columns, and the variable viewer's control grabs all space in it.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
		variableViewer = new VariableViewer<QueryParameter, QueryParameterVariableType>(toolkit, container);
		DTRTUIUtil.applyGrabAllGridData(variableViewer.getControl());
		// Setting the client makes the container the content that the section shows and hides.
		composite.setClient(container);
		
		viewer.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				QueryParameter queryParameter = getQueryParameter(event.getSelection());
				// The context is set again on every selection change, which covers its assignment
				// after this listener was built.
				variableViewer.setContext(context);
				// With nothing selected the provider is null, so it is cleared together with the input.
				variableViewer.setVariableDefinitionProvider(queryParameter);
				variableViewer.setInput(queryParameter != null ? queryParameter.getVariableDefinition() : null);
			}
			
			// Returns null when the selection is not structured, is empty, or its first element is
			// neither QueryParameter nor DescribableQueryParameter.
			private QueryParameter getQueryParameter(ISelection selection) {
				if(!(selection instanceof StructuredSelection))
					return null;
				return ((StructuredSelection)selection).getFirstElement() instanceof QueryParameter
									? (QueryParameter)((StructuredSelection)selection).getFirstElement() :
									((StructuredSelection)selection).getFirstElement() instanceof DescribableQueryParameter	
									? ((DescribableQueryParameter)((StructuredSelection)selection).getFirstElement()).getDecoratedObject()
									: null;
				}
		});
		
		return viewer;
	}
	
	/**
	 * Returns the variable viewer.
	 * 
	 * @return variableViewer
	 */	
	VariableViewer<QueryParameter, QueryParameterVariableType> getVariableViewer() {
		// Package-private; null before the viewers are created and after dispose.
		return this.variableViewer;
	}
	
}
