/*
 * Shows a list of name/value pairs in a MultiValueViewer and sends each viewer action to a handler
 * that can be swapped. The constructor builds the layout and the viewer right away through
 * createContents. The viewer's listener calls this control's handleAction, which passes the action
 * and the viewer to whatever handler is set at that moment, so a handler may be attached after
 * construction. The abstract NameValuePairActionHandler works out which action arrived, prompts
 * through an input dialog for add and edit, and collects the affected pairs from the selection. It
 * leaves the model change itself to its add, set, remove and move hooks and returns the affected
 * pairs.
 */
package oracle.eclipse.tools.ide.ui.rest.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.common.CommonFactory;
import oracle.eclipse.tools.common.NameValuePair;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 *  The {@code NameValuePairControl} is the control that allows the user
 *  to define a set of {@link NameValuePair}.
 */
public class NameValuePairControl extends Composite {
	
	/**
	 *  The {@code INameValuePairActionHandler} defines a contract for handling action
	 *  events within a {@link MultiValueViewer}.
	 */
	public static interface INameValuePairActionHandler {
		
		/**
		 *  Called during the dispose of the containing control.
		 */
		public void dispose();
		
		/**
		 *  Called on the handler when an action (i.e., add, delete, edit) is to be
		 *  performed by the handler.
		 *  
		 *  @param viewer The {@link MultiValueViewer} that is to perform the action.
		 *  @param action The action to performed by the handler.
		 *  @return If the specified action was performed then the action would have
		 *          affected one or more underlying model object, and a non empty
		 *          list of {@link NameValuePair} will be returned.
		 *          
		 *          However, if the specified action and action target did not result in
		 *          a model object being affected by the action, an empty list will be
		 *          returned. 
		 */
		public List<? extends NameValuePair> handleAction(MultiValueViewer viewer, DTRTViewer.IViewerAction action);
		
	}
	
	/**
	 *  The {@code NameValuePairActionHandler} is the default implementation of 
	 *  the {@link INameValuePairActionHandler} interface.
	 *  
	 *  <p>
	 *  The {@code NameValuePairActionHandler} is an abstract implementation that
	 *  provides some of the functionality required the follow the contract defined
	 *  by the {@code INameValuePairActionHandler}, but dedicates the implementation
	 *  of some of the methods to subclasses. 
	 */
	public static abstract class NameValuePairActionHandler implements INameValuePairActionHandler {
		
		/**
		 *  Creates a new {@code NameValuePairActionHandler}.
		 */
		public NameValuePairActionHandler() {
		}
		
		/**
		 * Does nothing by default, so subclasses without resources need no override;
		 * NameValuePairControl.dispose calls it once and then drops its reference to the handler.
		 */
		@Override
		public void dispose() {
		}
		
		// --------------------------------------------------------------------
		//  INameValuePairActionHandler
		// --------------------------------------------------------------------
		
		/**
		 *  Called on the handler when an action (i.e., add, delete, edit) is to be
		 *  performed by the handler.
		 *  
		 *  @param viewer The {@link MultiValueViewer} that is to perform the action.
		 *  @param action The action to performed by the handler.
		 *  @return If the specified action was performed then the action would have
		 *          affected one or more underlying model object, and a non empty
		 *          list of {@link NameValuePair} will be returned.
		 *          
		 *          However, if the specified action and action target did not result in
		 *          a model object being affected by the action, an empty list will be
		 *          returned. 
		 */
		public List<? extends NameValuePair> handleAction(MultiValueViewer viewer, DTRTViewer.IViewerAction action) {
			// Actions are matched with areEquivalentActions and the branches exclude each other;
			// an action matching none of them, and every branch whose guard fails, falls through
			// to the empty list at the end.
			if(DTRTViewer.areEquivalentActions(DTRTViewer.ACTION_ADD, action)) {
				// Passing null as the starting pair opens the dialog empty. The titles and
				// messages come from the getters, the forbidden names and values from the abstract
				// hooks, and the new instance from the factory.
				NameValuePair nameValuePair = RESTUIUtil.showNameValuePairInputDialog(
						viewer.getShell(),
						getNameValuePairFactory(),
						null,
						getAddTitle(),
						getAddMessage(),
						getAddNames(),
						getAddValues());
				
				// A null result means the dialog produced no pair, so add is not called and the
				// empty list is returned.
				if(nameValuePair != null) {
					add(viewer.getShell(), nameValuePair);
					// The returned list is read-only and holds exactly the pair that was handed to
					// add.
					return Collections.singletonList(nameValuePair);
				}
			}
			else if(DTRTViewer.areEquivalentActions(MultiValueViewer.ACTION_EDIT, action) || DTRTViewer.areEquivalentActions(MultiValueViewer.ACTION_DOUBLE_CLICK, action)) {
				// Edit and double-click share this path; a negative selection index skips the
				// action entirely.
				int index = viewer.getSelectionIndex();
				if(index >= 0) {
					// Only the first selected element is edited even when several rows are
					// selected; toNameValuePair gives null for elements of other types, which also
					// skips the action.
					NameValuePair nameValuePair = toNameValuePair(DTRTUIUtil.getFirstElement(viewer.getSelection()));
					if(nameValuePair != null) {
						// The existing pair is passed as the dialog's starting value, and the
						// result goes to set together with the index read above, so the viewer row
						// index is the position the hook updates.
						NameValuePair newNameValuePair = RESTUIUtil.showNameValuePairInputDialog(
								viewer.getShell(),
								getNameValuePairFactory(),
								nameValuePair,
								getEditTitle(),
								getEditMessage(),
								getEditNames(),
								getEditValues());
						
						// set runs only when the dialog returns a pair; a null result leaves the
						// model as it was and the empty list is returned.
						if(newNameValuePair != null) {
							set(viewer.getShell(), newNameValuePair, index);
							// The new pair is returned, not the one that was selected before the
							// edit.
							return Collections.singletonList(newNameValuePair);
						}
					}
				}
			}
			else if(DTRTViewer.areEquivalentActions(DTRTViewer.ACTION_DELETE, action)) {
				// Delete works on every selected element, not only the first as edit and move do.
				List<?> selectedElements = DTRTUIUtil.getElements(viewer.getSelection());
				if(!selectedElements.isEmpty()) {
					// Sized to the selection, which is the most the loop can add.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(selectedElements.size());
					for(Object object : selectedElements) {
						// Elements that do not convert are skipped; for example, a selection of
						// three rows where one is not a NameValuePair yields a list of two, and a
						// selection with no convertible rows leads to no remove call at all.
						NameValuePair next = toNameValuePair(object);
						if(next != null) {
							nameValuePairs.add(next);
						}
					}
					
					if(!nameValuePairs.isEmpty()) {
						// remove therefore always receives a non-empty list, as its contract
						// requires.
						remove(viewer.getShell(), nameValuePairs);
						// The same list given to remove is returned wrapped read-only, so callers
						// see exactly the pairs that were removed.
						return Collections.unmodifiableList(nameValuePairs);
					}
				}
			}
			else if(DTRTViewer.areEquivalentActions(MultiValueViewer.ACTION_MOVE_UP, action) || DTRTViewer.areEquivalentActions(MultiValueViewer.ACTION_MOVE_DOWN, action)) {
				int index = viewer.getSelectionIndex();
				if(index >= 0) {
					// The pair is read only to confirm the row converts and to be returned; move
					// itself receives the index, not the pair.
					NameValuePair nameValuePair = toNameValuePair(DTRTUIUtil.getFirstElement(viewer.getSelection()));
					if(nameValuePair != null) {
						// The direction flag is true when the action is equivalent to
						// ACTION_MOVE_UP, as in the branch test; any other action reaching this
						// branch is passed as a move down.
						move(viewer.getShell(), index, DTRTViewer.areEquivalentActions(MultiValueViewer.ACTION_MOVE_UP, action));
						// The returned pair was read before move ran, so it is the moved element
						// itself.
						return Collections.singletonList(nameValuePair);
					}
				}
			}
			
			// Empty means no model object was touched, whether the dialog gave no pair, nothing
			// suitable was selected, or the action is not one handled here.
			return Collections.emptyList();
		}
		
		// --------------------------------------------------------------------
		//  NameValuePairActionHandler
		// --------------------------------------------------------------------
		
		/**
		 *  The add name value pair operation title.
		 */
		private String addTitle;
		
		/**
		 *  The add name value pair operation message.
		 */
		private String addMessage;
		
		/**
		 *  The edit name value pair operation title.
		 */
		private String editTitle;
		
		/**
		 *  The edit name value pair operation message.
		 */
		private String editMessage;
		
		/**
		 *  Sets the add NameValuePair operation title displayed to the users during
		 *  the prompt for the name value pair fields.
		 *  
		 *  @param title The title to display to the user that describes the add name
		 *               value pair operation.
		 *  @return This {@link NameValuePairActionHandler}.
		 *  @see #getAddTitle()
		 */
		public final NameValuePairActionHandler setAddTitle(String title) {
			// The setters are final and return this so configuration calls can be chained; a title
			// never set stays null and reaches the dialog as null.
			this.addTitle = title;
			return this;
		}
		
		/**
		 *  Returns the add name value pair operation title.
		 *  
		 *  @return The add name value pair operation title.
		 *  @see #setAddTitle(String)
		 */
		public String getAddTitle() {
			// Not final, so a subclass may compute the title instead of storing it; handleAction
			// always reads the title through this getter.
			return this.addTitle;
		}
		
		/**
		 *  Sets the add name value pair operation message displayed to the user to 
		 *  describe the add name value pair operation.
		 *  
		 *  @param message The message to displayed to the user about the purpose of 
		 *                 adding a new name value pair.
		 *  @return This {@link NameValuePairActionHandler}.
		 *  @see #getAddMessage()
		 */
		public final NameValuePairActionHandler setAddMessage(String message) {
			// Stored as given, null included, and read back only through getAddMessage.
			this.addMessage = message;
			return this;
		}
		
		/**
		 *  Returns the add name value pair operation message.
		 *  
		 *  @return The add name value pair operation message.
		 *  @see #setAddMessage(String)
		 */
		public String getAddMessage() {
			// Overridable like the other getters; handleAction reads the add message through this
			// method.
			return this.addMessage;
		}
		
		/**
		 *  Sets the edit name value pair operation title displayed to the user.
		 *  
		 *  @param title The title message to display to the user the describe the
		 *               edit operation.
		 *  @return This {@link NameValuePairActionHandler}.
		 *  @see #getEditTitle()
		 */
		public final NameValuePairActionHandler setEditTitle(String title) {
			// Chainable like the add setters; null is stored unchanged.
			this.editTitle = title;
			return this;
		}
		
		/**
		 *  Returns the edit name value pair operation title.
		 *  
		 *  @return The edit name value pair operation title.
		 *  @see #setEditTitle(String)
		 */
		public String getEditTitle() {
			// handleAction reads this title whenever an edit or double-click opens the dialog.
			return this.editTitle;
		}
		
		/**
		 *  Set the edit name value pair operation message displayed to the user.
		 *  
		 *  @param message The name value pair edit operation message.
		 *  @return This {@link NameValuePairActionHandler}.
		 *  @see #getEditMessage()
		 */
		public final NameValuePairActionHandler setEditMessage(String message) {
			// Stored as given and read back only through getEditMessage.
			this.editMessage = message;
			return this;
		}
		
		/**
		 *  Returns the edit name value pair operation message.
		 *  
		 *  @return The edit name value pair operation message.
		 *  @see #setEditMessage(String)
		 */
		public String getEditMessage() {
			// Read by handleAction when the edit dialog opens, so an override here changes the
			// dialog text.
			return this.editMessage;
		}
		
		/**
		 *  Returns the iterable of strings that represent values that the {@code NameValuePair#getName()}
		 *  should not be equivalent to when adding.
		 *  
		 *  @return The iterable of strings that the name should not be equivalent
		 *          to, in order to be considered valid. May be {@code null} if
		 *          there are no values in which the add operation would be invalid
		 *          for the {@code NameValuePair#getName()} value.
		 */
		protected abstract Iterable<String> getAddNames();
		
		/**
		 *  Returns the iterable of strings that represent values in which the
		 *  {@code NameValuePair#getValue()} value should not be equivalent to,
		 *  in order to be considered valid.
		 *  
		 *  @return The iterable of strings that the {@code NameValuePair#getValue()}
		 *          value should not be equivalent to, in order to be considered valid.
		 *          May be {@code null} if there are no values in which the add operation
		 *          would be invalid for the {@code NameValuePair#getValue()} value.
		 */
		protected abstract Iterable<String> getAddValues();
		
		/**
		 *  Returns the iterable of strings that represent values that the {@code NameValuePair#getName()}
		 *  should not be equivalent to when editing.
		 *  
		 *  @return The iterable of strings that the name should not be equivalent
		 *          to, in order to be considered valid. May be {@code null} if
		 *          there are no values in which the edit operation would be invalid
		 *          for the {@code NameValuePair#getName()} value.
		 */
		protected abstract Iterable<String> getEditNames();
		
		/**
		 *  Returns the iterable of strings that represent values in which the
		 *  {@code NameValuePair#getValue()} value should not be equivalent to,
		 *  in order to be considered valid.
		 *  
		 *  @return The iterable of strings that the {@code NameValuePair#getValue()}
		 *          value should not be equivalent to, in order to be considered valid.
		 *          May be {@code null} if there are no values in which the edit operation
		 *          would be invalid for the {@code NameValuePair#getValue()} value.
		 */
		protected abstract Iterable<String> getEditValues();
		
		/**
		 *  Performs the implementation specific add operation.
		 *  
		 *  @param shell The shell in which the UI is displayed.
		 *  @param nameValuePair The name value pair to be added. Never {@code null}.
		 */
		protected abstract void add(Shell shell, NameValuePair nameValuePair);
		
		/**
		 *  Performs the implementation specific set operation.
		 *  
		 *  @param shell The shell in which the UI is displayed.
		 *  @param nameValuePair The name value pair to set as the new value.
		 *  @param index The index to apply the update at.
		 */
		protected abstract void set(Shell shell, NameValuePair nameValuePair, int index);
		
		/**
		 *  Performs the implementation specific remove operation.
		 *  
		 *  @param shell The shell in which the UI is displayed.
		 *  @param nameValuePairs The iterable of name value pairs to be removed. Never {@code null}
		 *                        and never empty.
		 */
		protected abstract void remove(Shell shell, Iterable<? extends NameValuePair> nameValuePairs);
		
		/**
		 *  Performs the implementation specific move operation.
		 *  
		 *  @param shell The shell in which the UI is displayed.
		 *  @param index The name value pair index at which to move.
		 *  @param up The to move the name value pair up. If {@code false}, the 
		 *            name value pair is moved down.
		 */
		protected abstract void move(Shell shell, final int index, final boolean up);
		
		/**
		 *  Returns the factory used to create new {@code NameValuePair} instances
		 *  from the name value pair input dialog.
		 *  
		 *  @return The factory used to create new {@link NameValuePair} instances
		 *          from the name value pair input dialog. Never {@code null}.
		 */
		protected Supplier<? extends NameValuePair> getNameValuePairFactory() {
			// Each call returns a new supplier, and each get on it creates a fresh pair from
			// CommonFactory; subclasses override this so the dialog builds a more specific pair
			// type.
			return () -> CommonFactory.eINSTANCE.createNameValuePair();
		}
		
		/**
		 *  Converts the specified {@link Object} of the viewer to an appropriate
		 *  {@link NameValuePair} instance, if possible.
		 *  
		 *  @param viewerObject The {@code Object} being represented within a {@code MultiValueViewer}
		 *                      instance. May be {@code null}.
		 *  @return The {@link NameValuePair} represented by the {@code viewerObject}. If
		 *          the given {@code Object} cannot be converted to an appropriate {@code NameValuePair},
		 *          then {@code null} is returned.
		 */
		protected NameValuePair toNameValuePair(Object viewerObject) {
			// Null and any object that is not a NameValuePair both give null, which makes
			// handleAction skip that element.
			return (viewerObject instanceof NameValuePair) ? (NameValuePair)viewerObject : null;
		}
		
		
	}
	
	/**
	 *  The action handler.
	 */
	private INameValuePairActionHandler actionHandler;
	
	/**
	 *  The viewer.
	 */
	private MultiValueViewer viewer;
	
	/**
	 *  Creates a new {@code NameValuePairControl}.
	 *  
	 *  @param parent The parent {@link Composite}.
	 *  @param style The SWT-style of the control.
	 */
	public NameValuePairControl(Composite parent, int style) {
		// Creates a new FormToolkit on the parent's display for this control alone, disposed with
		// it; the other constructor accepts an existing toolkit.
		this(null, parent, style);
	}
	
	/**
	 *  Creates a new {@code NameValuePairControl}.
	 *  
	 *  @param toolkit The toolkit used to initialize the UI, or {@code null} for one of this
	 *                 control's own.
	 *  @param parent The parent {@link Composite}.
	 *  @param style The SWT-style of the control.
	 */
	public NameValuePairControl(FormToolkit toolkit, Composite parent, int style) {
		// The widget must exist before createContents, because the layout is applied to this
		// composite and the viewer's control is created inside it.
		super(parent, style);
		if (toolkit == null) {
			FormToolkit ownToolkit = toolkit = new FormToolkit(parent.getDisplay());
			addDisposeListener(e -> ownToolkit.dispose());
		}
		// Runs inside the constructor, so subclass overrides of createContents and
		// createNameValuePairViewer execute before any subclass field assignments made in the
		// subclass constructor.
		createContents(toolkit);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// The handler is disposed and dropped before the widget, so it is released even though the
		// viewer reference is cleared next.
		if(this.actionHandler != null) {
			this.actionHandler.dispose();
			this.actionHandler = null;
		}
		
		// After this point setInput, getInput and refresh return early through isDisposed rather
		// than touching the null viewer.
		this.viewer = null;
		super.dispose();
	}
	
	/**
	 *  Sets the selection of the underlying viewer.
	 *
	 *	@see oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer#setSelection(ISelection)
	 */
	public void setSelection(ISelection selection) {
		// This method and the next two read the viewer field with no isDisposed check, so they
		// need a control that is built and not yet disposed.
		this.viewer.setSelection(selection);
	}
	
	/**
	 *  Returns the selection of the underlying viewer.
	 *
	 *	@see oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer#getSelection()
	 */
	public ISelection getSelection() {
		return this.viewer.getSelection();
	}
	
	/**
	 *  Returns the selection index of the underlying viewer.
	 *
	 *	@see oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer#getSelectionIndex()
	 */
	public int getSelectionIndex() {
		return this.viewer.getSelectionIndex();
	}
	
	/**
	 *  Creates the content for the control.
	 *  
	 *  @param toolkit The toolkit used to initialize the UI.
	 */
	protected void createContents(FormToolkit toolkit) {
		// A default grid layout has one column and no margins, so the viewer control created next
		// can take the whole composite.
		GridLayoutFactory.fillDefaults().applyTo(this);
		
		// The returned viewer is stored here as well, so overrides of createNameValuePairViewer
		// need not set the field themselves.
		this.viewer = createNameValuePairViewer(toolkit);
		// The viewer's control grabs all horizontal and vertical grid space.
		DTRTUIUtil.applyGrabAllGridData(this.viewer.getControl());
	}
	
	/**
	 *  Creates the name value pair viewer.
	 *  
	 *  @param toolkit The toolkit used to initialize the UI.
	 */
	protected MultiValueViewer createNameValuePairViewer(FormToolkit toolkit) {
			
		// Options are fetched before the viewer exists, so a subclass can change them by
		// overriding createMultiValueViewerCreationOptions.
		MultiValueViewer.MultiValueViewerCreationOptions options = createMultiValueViewerCreationOptions();
		this.viewer = new MultiValueViewer();
		// The listener is attached before createControl, so actions from the new control are
		// always caught and go to this control's handleAction.
		this.viewer.addListener(new DTRTViewer.ViewerAdapter() {
			@Override
			public void handleAction(DTRTViewer viewer, DTRTViewer.IViewerAction action) {
				NameValuePairControl.this.handleAction(action);
			}
		});
		// Builds the viewer's SWT control as a child of this composite using the options fetched
		// above.
		this.viewer.createControl(toolkit, this, options);
		
		return this.viewer;
	}
	
	/**
	 *  Creates the {@code MultiValueViewerCreationOptions} values to create the name value
	 *  pair viewer.
	 *  
	 *  @return The created options. Never {@code null}
	 */
	protected MultiValueViewer.MultiValueViewerCreationOptions createMultiValueViewerCreationOptions() {
		// Overridable hook; the default takes the options RESTUIUtil provides for name/value pair
		// lists.
		return RESTUIUtil.createNameValuePairMultiValueViewerOptions();
	}
	
	/**
	 *  Sets the {@link INameValuePairActionHandler} for the control.
	 *  
	 *  @param actionHandler The action handler.
	 *  @return This {@code NameValuePairControl}.
	 *  @see #getActionHandler()
	 */
	public final NameValuePairControl setActionHandler(INameValuePairActionHandler actionHandler) {
		// Replacing the handler does not dispose the previous one; only the handler set when the
		// control is disposed gets its dispose call.
		this.actionHandler = actionHandler;
		return this;
	}
	
	/**
	 *  Returns the {@link INameValuePairActionHandler} for the control.
	 *  
	 *  @return The action handler.
	 *  @see #setActionHandler(INameValuePairActionHandler)
	 */
	public final INameValuePairActionHandler getActionHandler() {
		return this.actionHandler;
	}
	
	/**
	 *  Sets the {@link List} of {@link NameValuePair} to be the input for the control.
	 *  
	 *  <p>
	 *  If the given list is already the input of the underlying {@link MultiValueViewer},
	 *  the viewer is refreshed instead.
	 *  
	 *  @param list The {@link List} of {@code NameValuePair} to use as input for this {@code NameValuePairControl}.
	 *  @return This {@code NameValuePairControl}.
	 *  @see #getInput()
	 */
	public final NameValuePairControl setInput(List<? extends NameValuePair> list) {
		// A disposed control ignores the call but still returns this, so chained calls do not
		// fail.
		if(!isDisposed()) {
			// Identity, not equals, decides: handing over the very list already shown only
			// refreshes the viewer, while an equal but distinct list becomes the new input.
			if(this.viewer.getInput() != list) {
				this.viewer.setInput(list);
			} else {
				this.viewer.refresh();
			}
		}
		
		return this;
	}
	
	/**
	 *  Returns the {@link List} of {@link NameValuePair} that is the input for
	 *  this {@code NameValuePairControl}.
	 *  
	 *  @return The {@code List} of {@code NameValuePair} that is used as the input
	 *          for the control.
	 *          
	 *          If the {@code NameValuePairControl} was disposed, {@code null} will
	 *          be returned. 
	 *  @see #setInput(List)
	 */
	@SuppressWarnings("unchecked")
	public final List<? extends NameValuePair> getInput() {
		// The unchecked cast relies on the viewer's input having come from setInput; after dispose
		// the method returns null.
		return (!isDisposed()) ? (List<? extends NameValuePair>)this.viewer.getInput() : null;
	}
	
	/**
	 *  Refreshes the {@code NameValuePairControl}.
	 *  
	 *  @return This {@code NameValuePairControl}.
	 *  @see #setInput(List)
	 *  @see MultiValueViewer#refresh()
	 */
	public final NameValuePairControl refresh() {
		if(!isDisposed()) {
			// Use after the input list changed in place; setInput with the same list instance has
			// the same effect.
			this.viewer.refresh();
		}
		
		return this;
	}
	
	/**
	 *  Hook that is triggered whenever an action has occurred in the control.
	 *  
	 *  <p>
	 *  This will ensure events that are handled by the viewer are processed by
	 *  the handler. 
	 *  
	 *  @param action The {@link DTRTViewer.IViewerAction} that was just performed by the 
	 *                {@code Control}.
	 */
	protected void handleAction(DTRTViewer.IViewerAction action) {
		// With no handler set, viewer actions are ignored.
		if(getActionHandler() != null) {
			// The list of affected pairs the handler returns is not used here.
			getActionHandler().handleAction(this.viewer, action);
		}
	}
	
}
