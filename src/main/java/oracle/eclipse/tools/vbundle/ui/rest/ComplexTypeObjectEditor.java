/*
 * Edits one complex type by adding three collapsible sections below the inherited controls: the
 * attribute list, a table of unique indexes with add, edit and delete links, and a viewer that
 * shows where the type is used in representations. Each unique-index action opens a dialog. The
 * dialog's result is turned into EMF add or remove runnables, which are wrapped in a command, set
 * on the shared context and then executed. The add case uses one runnable and the delete case uses
 * one runnable; an edit can produce a compound command. refresh() sets the inputs of both viewers,
 * restores a saved index selection and re-checks whether adding is allowed. A pick in the usage
 * viewer is passed on to this editor's selection listeners as a request-object selection.
 */
package oracle.eclipse.tools.vbundle.ui.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.command.CompoundCommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.ui.provider.ObjectLabelProvider;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.MultiValueViewer;
import oracle.eclipse.tools.adf.dtrt.util.DTRTObjectUtil;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IObjectValidationStatusProvider;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFAddCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.util.emf.EMFRemoveCommandRunnable;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.ui.ObjectTableViewerEditor;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.object.type.IUniqueIndexObject;
import oracle.eclipse.tools.ide.rest.util.DescribableType;
import oracle.eclipse.tools.rest.api.Representation;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.ComplexType;
import oracle.eclipse.tools.type.SimpleType;
import oracle.eclipse.tools.type.TypeFactory;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.type.UniqueIndex;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;
import oracle.eclipse.tools.vbundle.rest.object.type.AttributeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.ComplexTypeObject;
import oracle.eclipse.tools.vbundle.rest.object.type.DomainObject;
import oracle.eclipse.tools.vbundle.rest.object.type.UniqueIndexObject;
import oracle.eclipse.tools.vbundle.ui.rest.UniqueIndexAttributeDialog.AttributeData;
import oracle.eclipse.tools.vbundle.ui.rest.UniqueIndexAttributeDialog.Validator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A viewer used to create/edit attributes for an entity.
 *
 */
final class ComplexTypeObjectEditor extends ObjectTableViewerEditor implements RepresentationUsageViewer.IRepresentationUsageSelectionListener {

    /**
     * Shared status given to an index attribute whose type is not a SimpleType when the edit
     * dialog is seeded. The dialog's label provider decorates that entry's icon by this status's
     * severity and shows the status text as its tooltip.
     */
    private static final IStatus COMPLEX_TYPE_ERROR_STATUS = 
            DTRTUtil.createErrorStatus(Messages.uniqueIndexOnlySimpleTypeAttribute);
    /**
     * Shared error status given to an index attribute that was found in another complex type of
     * the same domain, not in this one.
     */
    private static final IStatus NON_LOCAL_ATTRIBUTE_STATUS = 
            DTRTUtil.createErrorStatus(Messages.uniqueIndexOnlyLocalAttribute);

    /**
     * The viewer showing where the complex type is used in representations.
     */
    private RepresentationUsageViewer representationUsageViewer;
    
    /**
     * The viewer used to display the unique indexes for the complex type
     */
    private TableViewer uniqueIndexesViewer;
    /**
     * Enabled only while canAddUniqueIndex() holds; refresh() re-evaluates it.
     */
    private ImageHyperlink addIndex;
    /**
     * Enabled only while the selection in the index table is a UniqueIndexObject.
     */
    private ImageHyperlink editIndex;
    private ImageHyperlink deleteIndex;

    /**
     * Creates a viewer used to render the provided complex type.
     *
     * @param context The context in which commands are executed. Cannot be null.
     * @param complexTypeObject The interesting object. Cannot be null.
     */
    public ComplexTypeObjectEditor(IRESTServiceContext context, ComplexTypeObject complexTypeObject) {
        super(context, complexTypeObject, false);
    }

    @Override
    public void dispose() {
        // The widget and viewer references are cleared before the superclass releases its own
        // resources.
        this.representationUsageViewer = null;
        this.uniqueIndexesViewer = null;
        this.addIndex = null;
        this.editIndex = null;
        this.deleteIndex = null;
        super.dispose();
    }

    /**
     * Adds the attributes control and section specific to the complex type
     * {@inheritDoc}
     */
    @Override
    protected void addControls(IManagedForm managedForm,
                               FormToolkit toolkit,
                               Composite parent) {
        // The superclass builds its controls first, so the three sections below are added after
        // them in the same parent.
        super.addControls(managedForm, toolkit, parent);
        
        // Attributes section: it spans two columns of the parent grid, and its client is filled by
        // the inherited addChildListControl.
        ExpandableComposite attributesComposite = 
            DTRTUIUtil.createSectionExpandableComposite(
                toolkit, parent,
                Messages.attributes,
                DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        DTRTUIUtil.applyGrabAllGridData(attributesComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(attributesComposite);
        Composite client = (Composite) attributesComposite.getClient();
        addChildListControl(managedForm, toolkit, client);
        
        // Unique indexes section, laid out the same way as the attributes section; its client is
        // built by addUniqueIndexesControl.
        ExpandableComposite uniqueIndexesComposite = 
            DTRTUIUtil.createSectionExpandableComposite(
                toolkit, parent,
                Messages.uniqueIndexes,
                DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        DTRTUIUtil.applyGrabAllGridData(uniqueIndexesComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(uniqueIndexesComposite);
        Composite uniqueIndexesClient = (Composite) uniqueIndexesComposite.getClient();
        addUniqueIndexesControl(managedForm, toolkit, uniqueIndexesClient);
        
        // Unlike the two sections above, this one passes an explicit style: short title bar,
        // compact, twistie and client indent.
        ExpandableComposite requestComposite =
            DTRTUIUtil.createSectionExpandableComposite(
                    toolkit, parent, ExpandableComposite.SHORT_TITLE_BAR | 
                    ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT,
                    Messages.representationUsage,
                    DTRTUIUtil.getExpandableCompositeAdapter(managedForm));
        DTRTUIUtil.applyGrabAllGridData(requestComposite).horizontalSpan = 2;
        DTRTUIUtil.ExpandableCompositeAdapter.adjustLayout(requestComposite);
        // This editor is passed in as the usage selection listener, so picks in that viewer arrive
        // at select(). The viewer's input is set later, in refresh(), not here.
        representationUsageViewer = new RepresentationUsageViewer((IRESTServiceContext) getContext(), this);
        DTRTUIUtil.applyGrabAllGridData(representationUsageViewer.createControl(managedForm, toolkit, (Composite) requestComposite.getClient())).horizontalSpan=2;
    }
    
    /**
     * Builds a two-column composite with the index table on the left and a vertical column of add,
     * edit and delete links on the right, and wires the links to the table's selection.
     */
    private Composite addUniqueIndexesControl(IManagedForm managedForm, FormToolkit toolkit, Composite parent) {
        Composite composite = toolkit.createComposite(parent);
        // GridData is only meaningful when the parent uses a GridLayout, so the span is applied
        // only in that case.
        if (parent.getLayout() instanceof GridLayout) {
            DTRTUIUtil.applyGrabAllGridData(composite).horizontalSpan = 2;
        }
        
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        
        // SWT.SINGLE limits the table to one selected index, so the edit and delete handlers only
        // read the first element of the selection.
        uniqueIndexesViewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE);
        // A heightHint of 5 keeps the preferred height minimal; the table's real height comes from
        // the grab-all grid data.
        DTRTUIUtil.applyGrabAllGridData(uniqueIndexesViewer.getControl()).heightHint = 5;
        toolkit.adapt(uniqueIndexesViewer.getTable());
        // Elements come from the ComplexTypeObject that refresh() sets as the input.
        uniqueIndexesViewer.setContentProvider(new UniqueIndexContentProvider());
        uniqueIndexesViewer.setLabelProvider(createUniqueIndexLabelProvider());
        // Turns on tooltips, so the label provider's validation text is shown on hover.
        ColumnViewerToolTipSupport.enableFor(uniqueIndexesViewer);
        
        Composite indexCommandsComposite = toolkit.createComposite(composite);
        DTRTUIUtil.applyGrabVerticalGridData(indexCommandsComposite);
        GridLayoutFactory.fillDefaults().applyTo(indexCommandsComposite);
        
        addIndex = DTRTUIUtil.createImageHyperlink(toolkit, indexCommandsComposite, DTRTViewer.ACTION_ADD);
        // Adding starts disabled unless at least one attribute has a simple type.
        addIndex.setEnabled(canAddUniqueIndex());
        addIndex.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(final HyperlinkEvent e) {
                handleAddIndex(((Hyperlink) e.widget).getShell());
            }
        });
        
        editIndex = DTRTUIUtil.createImageHyperlink(toolkit, indexCommandsComposite, MultiValueViewer.ACTION_EDIT);
        // Edit and delete start disabled until the selection listener below sees an index.
        editIndex.setEnabled(false);
        editIndex.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(final HyperlinkEvent e) {
                handleEditIndex(((Hyperlink) e.widget).getShell(), uniqueIndexesViewer);
            }
        });
        
        deleteIndex = DTRTUIUtil.createImageHyperlink(toolkit, indexCommandsComposite, DTRTViewer.ACTION_DELETE);
        deleteIndex.setEnabled(false);
        deleteIndex.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(final HyperlinkEvent e) {
                handleDeleteIndex(((Hyperlink) e.widget).getShell(), uniqueIndexesViewer);
            }
        });
        
        uniqueIndexesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection gives a null first element, which fails the instanceof check
                // and disables both links.
                Object element = DTRTUIUtil.getFirstElement(event.getSelection());
                boolean isIndex = element instanceof UniqueIndexObject;
                editIndex.setEnabled(isIndex);
                deleteIndex.setEnabled(isIndex);
            }
        });
        
        uniqueIndexesViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Double-clicking an index does the same as the edit link.
                Object element = DTRTUIUtil.getFirstElement(event.getSelection());
                if (element instanceof UniqueIndexObject) {
                    handleEditIndex(uniqueIndexesViewer.getTable().getShell(), uniqueIndexesViewer);
                }
            }
        });
        
        return composite;
    }
    
    /**
     * Walks the decorated ComplexType's attributes and stops at the first one whose type is a
     * SimpleType. For example, attributes [address (complex), id (simple)] give true on the second
     * step; an empty attribute list gives false.
     */
    private boolean canAddUniqueIndex() {
        boolean addEnabled = false;
        
        ComplexTypeObject complexTypeObject = (ComplexTypeObject) getObject();
        Iterator i = complexTypeObject.getDecoratedObject().getAttributes().iterator();
        while (!addEnabled && i.hasNext()) {
            Attribute a = (Attribute) i.next();
            if (a.getType() instanceof SimpleType) {
                addEnabled = true;
            }
        }
        
        return addEnabled;
    }
    
    /**
     * Opens the selection dialog with no initial selections, so it offers only the local
     * simple-typed attributes. The validator gets a snapshot of the existing indexes so it can
     * flag duplicates.
     */
    private void handleAddIndex(Shell shell) {
        UniqueIndexAttributeDialog addIndexDialog = new UniqueIndexAttributeDialog(shell, getObject(), 
                                                                                   new IndexContentProvider(),
                                                                                   createLabelProvider(), 
                                                                                   Messages.addUniqueIndexDialogTitle,
                                                                                   Messages.addUniqueIndexDialogMessage);
        addIndexDialog.setValidator(new UniqueIndexValidator(getUniqueIndexes()));
        addIndexDialog.setHelpAvailable(false);
        DTRTUIUtil.centerDialog(getViewer().getControl().getShell(), addIndexDialog);
        addIndexDialog.open();
        
        List<AttributeData> results = addIndexDialog.getResult();
        // An empty result means the dialog produced nothing to add, so no command is built.
        if (!results.isEmpty()) {
            // The new index holds the underlying Attribute of each chosen entry, in the order the
            // dialog returned them.
            UniqueIndex uniqueIndex = TypeFactory.eINSTANCE.createUniqueIndex();
            for (AttributeData attributeData : results) {
                uniqueIndex.getAttributes().add( attributeData.getAttributeObject().getDecoratedObject() );
            }
            
            // Appends the new index to the unique-indexes feature of the decorated ComplexType and
            // marks the editor's object as affected.
            EMFAddCommandRunnable runnable = new EMFAddCommandRunnable();
            runnable.setObject(((ComplexTypeObject) getObject()).getDecoratedObject());
            runnable.setStructuralFeature(TypePackage.Literals.COMPLEX_TYPE__UNIQUE_INDEXES, Messages.uniqueIndexes);
            runnable.setValue(uniqueIndex);
            runnable.getAffectedObjects().add(getObject());

            // The command must be set on the context before the execute call, because the execute
            // call is given only the shell and the context.
            getContext().setExecuteCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
            DTRTUIUtil.executeWithoutProgressMonitorDialog(shell, getContext(), null);
        }
    }
    
    /**
     * Returns a new ArrayList copy of the model's index list, so the validator keeps a snapshot
     * taken before the dialog opened.
     */
    private List<UniqueIndex> getUniqueIndexes() {
        ComplexTypeObject typeObject = (ComplexTypeObject) getObject(); 
        return new ArrayList<UniqueIndex>(typeObject.getDecoratedObject().getUniqueIndexes());
    }
    
    /**
     * Dialog validator: gives an error when nothing is selected, a warning when the selection
     * equals the attribute set of an existing index, and null otherwise.
     */
    private static final class UniqueIndexValidator implements Validator {
        
        List<UniqueIndex> existingIndexes;
        
        UniqueIndexValidator(List<UniqueIndex> existingIndexes) {
            // A null list is replaced by an empty list, so validate() can always iterate it.
            this.existingIndexes = (existingIndexes != null) ? existingIndexes : Collections.<UniqueIndex>emptyList();
        }
    
        @Override
        public IStatus validate(List<AttributeData> initialSelections, 
                                List<AttributeData> currentSelections, 
                                AttributeData selectedAttribute) {
            if (currentSelections.isEmpty()) {
                return DTRTUtil.createErrorStatus(Messages.uniqueIndexEmptyMessage);
            } 
            
            // A duplicate is only a warning. The edit dialog also gets this list, and it includes
            // the index being edited, so an unchanged selection matches that index and produces
            // this warning.
            Iterator<UniqueIndex> i = existingIndexes.iterator();
            while (i.hasNext()) {
                UniqueIndex index = i.next();
                if (match(index, currentSelections)) {
                    return DTRTUtil.createStatus(IStatus.WARNING, Messages.uniqueIndexDuplicateMessage);
                }
            }
            
            return null;
        }
        
        /**
         * Order does not matter: the sizes must be equal and each selected attribute must be
         * contained in the index. For example, index {a, b} against selection [b, a] gives sizes 2
         * and 2, both contained, so true; selection [a] fails on size.
         */
        private boolean match(UniqueIndex index, List<AttributeData> currentSelections) {
            if (index.getAttributes().size() == currentSelections.size()) {
                Iterator<AttributeData> i = currentSelections.iterator();
                while (i.hasNext()) {
                    AttributeData attributeData = i.next();
                    if (!index.getAttributes().contains(attributeData.getAttributeObject().getDecoratedObject())) {
                        return false;
                    }
                }
                return true;
            }
            
            return false;
            
        }
        
    }
    
    /**
     * Builds the edit dialog's pre-selected entries for an index. Attributes found among this
     * type's children come first, in child order, each with an OK or complex-type error status.
     * Attributes found in sibling complex types come next, with the non-local error status. An
     * attribute found in neither place gets no entry.
     */
    private List<AttributeData> getInitialSelections(UniqueIndexObject uniqueIndexObject) {
        UniqueIndex uniqueIndex = uniqueIndexObject.getDecoratedObject();
        // A working copy: entries are removed as they are matched, so what is left at the end is
        // exactly the set still to be searched for elsewhere.
        List<Attribute> attributes = new ArrayList<>(uniqueIndex.getAttributes());
        List<AttributeData> initialSelections = new ArrayList<>(attributes.size());
        
        // The index's parent is taken to be the ComplexTypeObject that owns it.
        ComplexTypeObject complexTypeObject = (ComplexTypeObject) uniqueIndexObject.getParent();
        
        // First, assume all attributes are local (i.e. part of the current object)
        // If they are, add them to the list of selections.
        Iterator i = complexTypeObject.getChildren().iterator();
        while (i.hasNext()) {
            IRESTObjectChild child = (IRESTObjectChild) i.next();
            if (child instanceof AttributeObject) {
                AttributeObject attributeObject = (AttributeObject) child;
                // remove() both tests for membership and takes the attribute off the pending list,
                // so it is not searched for again in sibling types.
                if (attributes.remove(attributeObject.getDecoratedObject())) {
                    AttributeData attributeData = null;
                    
                    if (attributeObject.getDecoratedObject().getType() instanceof SimpleType) {
                        // create in OK state
                        attributeData = new AttributeData(attributeObject);
                    } else {
                        // create in ERROR state
                        attributeData = new AttributeData(attributeObject, COMPLEX_TYPE_ERROR_STATUS);
                    }
                    initialSelections.add(attributeData);
                }
            }
        }
        
        // If there are still some attributes left, they are not local to the 
        // complex type, but should still be considered part of the unique
        // index.  Search through all other ComplexTypeObjects to find.
        if (!attributes.isEmpty()) {
            // Sibling complex types are the ComplexTypeObject children of the owning domain.
            DomainObject domainObject = complexTypeObject.getParent();
            i = attributes.iterator();
            attributeLoop:
            while (i.hasNext()) {
                Attribute attribute = (Attribute) i.next();
                
                // Look through each ComplexTypeObject looking for the attribute in question.
                Iterator i2 = domainObject.getChildren().iterator();
                while (i2.hasNext()) {
                    IRESTObjectChild child = (IRESTObjectChild) i2.next();
                    if (child instanceof ComplexTypeObject) {
                        ComplexTypeObject typeObject = (ComplexTypeObject) child;
                        // This type's own attributes were already matched in the first pass, so it
                        // is skipped.
                        if (typeObject != complexTypeObject) {
                            Iterator i3 = typeObject.getChildren().iterator();
                            while (i3.hasNext()) {
                                IRESTObjectChild attr = (IRESTObjectChild) i3.next();
                                if (attr instanceof AttributeObject) {
                                    AttributeObject attributeObject = (AttributeObject) attr;
                                    if (attribute.equals(attributeObject.getDecoratedObject())) {
                                        // create in ERROR state
                                        AttributeData attributeData = new AttributeData(attributeObject, 
                                                                                        NON_LOCAL_ATTRIBUTE_STATUS);
                                        initialSelections.add(attributeData);
                                        // Stops at the first match and moves on to the next
                                        // pending attribute. For example, an index [a, x, y] where
                                        // a is local and x is in a sibling, and y is in neither,
                                        // yields [a (OK), x (non-local error)].
                                        continue attributeLoop;
                                    } // if
                                } // if
                            } // while
                        } // if
                    } // if
                } // while
            } // while
        } // if
        
        return initialSelections;
    }
    
    /**
     * Computes the difference between the dialog's result and the initial selections, then builds
     * a single command: a remove, an add, or a compound of both. Nothing runs when there is no
     * difference.
     */
    private void handleEditIndex(Shell shell, TableViewer viewer) {
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (!selection.isEmpty()) {
            
            // The table allows only one selection, so the first element is the index to edit.
            UniqueIndexObject uniqueIndexObject = (UniqueIndexObject) selection.getFirstElement();
            UniqueIndex uniqueIndex = uniqueIndexObject.getDecoratedObject();
            
            // Use a special set of AttributeData objects that include additional 
            // information---namely something that enables us to determine if 
            // the selection is "OK".
            List<AttributeData> initialSelections = getInitialSelections(uniqueIndexObject);
            
            // The content provider receives the initial selections, so non-local entries are
            // listed next to the local simple attributes and can stay selected.
            UniqueIndexAttributeDialog editIndexDialog = 
                    new UniqueIndexAttributeDialog(shell, getObject(), 
                                                   new IndexContentProvider(initialSelections),                                                    
                                                   createLabelProvider(),
                                                   Messages.editUniqueIndexDialogTitle, 
                                                   Messages.editUniqueIndexDialogMessage);
            editIndexDialog.setInitialElementSelections(initialSelections);
            editIndexDialog.setValidator(new UniqueIndexValidator(getUniqueIndexes()));
            editIndexDialog.setHelpAvailable(false);
            DTRTUIUtil.centerDialog(getViewer().getControl().getShell(), editIndexDialog);
            editIndexDialog.open();

            // Entries are compared below with contains(), which relies on AttributeData.equals.
            List<AttributeData> editedAttributeSelections = editIndexDialog.getResult();
            
            // Populate list of attributes to add if the user dismissed the dialog with OK
            List<Attribute> addedAttributes = new ArrayList<>();
            // An empty result leaves both lists empty, so no command is built. The validator also
            // rejects an empty selection inside the dialog.
            if (!editedAttributeSelections.isEmpty()) {

                for (AttributeData editedAttribute : editedAttributeSelections) {
                    if (!initialSelections.contains(editedAttribute)) {
                        addedAttributes.add(editedAttribute.getAttributeObject().getDecoratedObject());
                    }
                }
            }
            
            // Populate list of attributes to remove
            List<Attribute> removedAttributes = new ArrayList<>();
            if (!editedAttributeSelections.isEmpty()) {
                // Any original entry missing from the result is scheduled for removal from the
                // index.
                for (AttributeData originalAttribute : initialSelections) {
                    if (!editedAttributeSelections.contains(originalAttribute)) {
                        removedAttributes.add(originalAttribute.getAttributeObject().getDecoratedObject());
                    }   
                }
            }
            
            

            // If any added or removed attributes were found, update the UniqueIndex object.
            
            boolean multipleAdds = addedAttributes.size() > 1;
            // Examples of the command shape. Initial [a], result [a, b, c]: two adds, so a
            // compound command labelled addUniqueIndexAttributes. Initial [a, b], result [b, c,
            // d]: remove a, add c and d, so a compound labelled editUniqueIndex. Initial [a],
            // result [a, b]: one add, so a plain command.
            boolean bothAddAndRemove = (!addedAttributes.isEmpty() && !removedAttributes.isEmpty());
            boolean isCompoundCommand = bothAddAndRemove || multipleAdds;
            
            // The command is left null when it is not compound; it is then filled with the single
            // remove or add built below.
            ICommand command = isCompoundCommand ? 
                    new CompoundCommand(multipleAdds && !bothAddAndRemove ? 
                            Messages.addUniqueIndexAttributes : Messages.editUniqueIndex) : null;
            // All removed attributes go into one runnable through setValues. A feature label is
            // given only when this runnable is the whole command: singular for one attribute and
            // plural for more.
            if (!removedAttributes.isEmpty()) {
                EMFRemoveCommandRunnable removeAttributeRunnable = new EMFRemoveCommandRunnable();
                removeAttributeRunnable.setObject(uniqueIndex);
                if (isCompoundCommand) {
                    removeAttributeRunnable.setStructuralFeature(TypePackage.Literals.UNIQUE_INDEX__ATTRIBUTES);
                } else {
                    removeAttributeRunnable.setStructuralFeature(TypePackage.Literals.UNIQUE_INDEX__ATTRIBUTES, 
                                                                 (removedAttributes.size() == 1) ? 
                                                                         Messages.uniqueIndexAttribute :
                                                                         Messages.uniqueIndexAttributes);
                }
                removeAttributeRunnable.setValues(removedAttributes.toArray());
                removeAttributeRunnable.getAffectedObjects().add(getObject());
                
                IRunnableCommand runnableCommand = EMFCommandRunnable.createCommand(getContext(), removeAttributeRunnable);
                
                // Inside a compound command the remove is added before any adds. Otherwise the
                // remove runnable becomes the whole command.
                if (isCompoundCommand && command !=null) {
                    ((CompoundCommand) command).addCommand(runnableCommand);
                } else {
                    command = runnableCommand;
                }
            }
            if (!addedAttributes.isEmpty()) {
                // Each added attribute gets its own runnable. Because isCompoundCommand is already
                // true in this branch, the label passed is always null.
                if (multipleAdds && command != null) {
                    for (Attribute attribute : addedAttributes) {
                        ((CompoundCommand) command).addCommand(createAddUniqueIndexAttributeCommand(uniqueIndex, 
                                                                                                    isCompoundCommand ?  null : Messages.uniqueIndexAttributes, 
                                                                                                    attribute));
                    }
                    
                } else if (bothAddAndRemove && command != null) {
                    ((CompoundCommand) command).addCommand(createAddUniqueIndexAttributeCommand(uniqueIndex, 
                                                                                                null,
                                                                                                addedAttributes.get(0)));
                } else {
                    // A single add with no removals is the whole command and carries the singular
                    // label.
                    command = createAddUniqueIndexAttributeCommand(uniqueIndex, 
                                                                   Messages.uniqueIndexAttribute,
                                                                   addedAttributes.get(0));
                }
            }
            
            // command stays null when the result matches the initial selections, so nothing is
            // executed.
            if (command != null) {
                getContext().setExecuteCommand(command);
                DTRTUIUtil.executeWithoutProgressMonitorDialog(shell, getContext(), null);
            }
        }
    }
    
    /**
     * Builds an add runnable that appends one attribute to the index. With a null label the
     * feature is set without one, as is done for entries inside a compound command.
     */
    private IRunnableCommand createAddUniqueIndexAttributeCommand(UniqueIndex uniqueIndex, String structuralFeatureLabel, 
                                                                  Attribute attribute) {
        EMFAddCommandRunnable addAttributeRunnable = new EMFAddCommandRunnable();
        addAttributeRunnable.setObject(uniqueIndex);
        if (structuralFeatureLabel == null) {
            addAttributeRunnable.setStructuralFeature(TypePackage.Literals.UNIQUE_INDEX__ATTRIBUTES);
        } else {
            addAttributeRunnable.setStructuralFeature(TypePackage.Literals.UNIQUE_INDEX__ATTRIBUTES, 
                                                     structuralFeatureLabel);
        }
        addAttributeRunnable.setValue(attribute);
        addAttributeRunnable.getAffectedObjects().add(getObject());
        return EMFCommandRunnable.createCommand(getContext(), addAttributeRunnable);
        
    }
    
    /**
     * Asks for confirmation using the index's label and image, then removes the selected index
     * from the complex type.
     */
    private void handleDeleteIndex(Shell shell, TableViewer viewer) {
    
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (!selection.isEmpty()) {
            // The same provider the table uses supplies the message text and the image, so the
            // dialog shows the index the way the table shows it.
            ILabelProvider labelProvider = createUniqueIndexLabelProvider();
            String message = 
                NLS.bind(Messages.deleteUniqueIndexDialogMessage, 
                         labelProvider.getText(selection.getFirstElement()));
            MessageDialog deleteIndexDialog = 
                new MessageDialog(shell, 
                                  Messages.deleteUniqueIndexDialogTitle,
                                  labelProvider.getImage(selection.getFirstElement()),
                                  message, MessageDialog.QUESTION,
                                  new String[] {Messages.yesButtonLabel, Messages.noButtonLabel}, 0);
            deleteIndexDialog.open();

            // Index 0 is the Yes button, which is also the default. Any other return code leaves
            // the model unchanged.
            if (deleteIndexDialog.getReturnCode() == 0) {
                
                EMFRemoveCommandRunnable runnable = new EMFRemoveCommandRunnable();
                runnable.setObject(((ComplexTypeObject) getObject()).getDecoratedObject());
                runnable.setStructuralFeature(TypePackage.Literals.COMPLEX_TYPE__UNIQUE_INDEXES, Messages.uniqueIndexes);
                // Removes the selected UniqueIndex from the unique-indexes feature of the
                // decorated ComplexType.
                runnable.setValue(((UniqueIndexObject) selection.getFirstElement()).getDecoratedObject());
                runnable.getAffectedObjects().add(getObject());

                getContext().setExecuteCommand(EMFCommandRunnable.createCommand(getContext(), runnable));
                DTRTUIUtil.executeWithoutProgressMonitorDialog(shell, getContext(), null);
            }

        }
    
    }

    /**
     * Supplies the dialog's choices: fresh OK entries for the local simple-typed attributes,
     * followed by any initial selections not already listed. The second part is how non-local or
     * complex-typed index members become visible and selectable.
     */
    private static class IndexContentProvider implements IStructuredContentProvider {
        
        List<AttributeData> initialSelections;
        
        IndexContentProvider() {
            this(null);
        }
        
        IndexContentProvider(List<AttributeData> initialSelections) {
            // A null list becomes an empty list; a non-null list is copied, so later changes to
            // the caller's list do not affect the choices.
            this.initialSelections = (initialSelections == null) ? Collections.<AttributeData>emptyList() : new ArrayList<>(initialSelections);
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ComplexTypeObject) {
                ComplexTypeObject type = (ComplexTypeObject) inputElement;
                List<AttributeData> attributes = new ArrayList<AttributeData>();
                
                Iterator i = type.getChildren().iterator();
                while (i.hasNext()) {
                    IRESTObjectChild child = (IRESTObjectChild) i.next(); 
                    if (child instanceof AttributeObject) {
                        AttributeObject attributeObject = (AttributeObject) child;
                        // Local attributes whose type is not a SimpleType are offered only if they
                        // come in through the initial selections.
                        if (attributeObject.getDecoratedObject().getType() instanceof SimpleType) {
                            attributes.add(new AttributeData(attributeObject));
                        }
                    }
                }
                
                // Add in selected elements from initial index selections that are not part
                // of the current ComplexType.  These are selected non-local attributes.
                i = initialSelections.iterator();
                while (i.hasNext()) {
                    AttributeData selection = (AttributeData) i.next();
                    // An entry already present by equals is not listed a second time.
                    if (!attributes.contains(selection)) {
                        attributes.add(selection);
                    }
                }
                
                AttributeData[] elements = new AttributeData[attributes.size()];
                return attributes.toArray(elements);
            }
            // Any input other than a ComplexTypeObject yields no elements.
            return null;
        }
        
    }
    
    /**
     * Lists the complex type's unique indexes as the table rows, copied into a UniqueIndexObject
     * array, which matches the instanceof checks in the selection and double-click listeners.
     */
    private static class UniqueIndexContentProvider implements IStructuredContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ComplexTypeObject) {
                ComplexTypeObject typeObject = (ComplexTypeObject) inputElement;
                List<IUniqueIndexObject> indexes = typeObject.getUniqueIndexes();
                return indexes.toArray(new UniqueIndexObject[indexes.size()]);
            }
            return null;
        }

    }
    
    /**
     * Label provider for the index table and the delete dialog: the validation status of each
     * index comes from the provider below.
     */
    private ObjectLabelProvider createUniqueIndexLabelProvider() {
        ObjectLabelProvider provider = new ObjectLabelProvider();
        provider.setContext(getContext());
        provider.setValidationStatusProvider(getUniqueIndexViewerValidationStatusProvider());
        return provider;
    }
    
    private IObjectValidationStatusProvider getUniqueIndexViewerValidationStatusProvider() {
        return new IObjectValidationStatusProvider() {
            
            // Validates one UniqueIndexObject through DTRTObjectUtil and returns the status stored
            // for it in the resulting map. Any other kind of object gets an unknown-object error
            // naming it.
            public IStatus getValidationStatus(final IObject object) {
                if (object instanceof UniqueIndexObject) {
                    Map<IObject, IStatus> map = 
                        DTRTObjectUtil.validate(getContext(), 
                                                (UniqueIndexObject) object,
                                                true, null);
                    return map.get(object);
                }
                return DTRTUtil.createErrorStatus(Messages.unknownObjectMessage, new Object[] {DTRTUtil.toString(object)});
            }
        };
    }
    
    /**
     * Answers false, so this editor does not offer move up and move down actions.
     */
    protected boolean showMoveUpAndDownActions() {
        return false;
    }

    /**
     * Creates and returns the label provider used by this viewer.
     *
     * @return The label provider used by this viewer. Cannot be null.
     */
    protected ObjectLabelProvider createLabelProvider() {
        // Label provider for the dialog entries. The text is the attribute's describable form,
        // falling back to the default. The icon is the attribute object's icon, decorated with the
        // status severity when the entry is not OK. The tooltip is the status text as multiple
        // lines when not OK, and the usual tooltip otherwise.
        ObjectLabelProvider provider = new ObjectLabelProvider() {

            @Override
            public String getText(Object element) {
                
                if (element instanceof AttributeData) {
                    AttributeData attribute = (AttributeData) element;
                    String text = DescribableType.toString(attribute.getAttributeObject().getDecoratedObject());
                    // A null describable form falls through to the superclass text.
                    if (text != null) {
                        return text;
                    }
                }
                
                return super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof AttributeData) {
                    AttributeData attributeData = (AttributeData) element;    
                    // The base icon comes from the wrapped AttributeObject, not from the
                    // AttributeData wrapper.
                    Image image = super.getImage(attributeData.getAttributeObject());
                    if (!attributeData.isOK()) {
                        image = decorateImage(image, attributeData.getValidationStatus().getSeverity());
                    }
                    
                    return image;
                }

                return super.getImage(element);
            }
            
            @Override
            public String getToolTipText(Object element) {

                if (element instanceof AttributeData) {
                    AttributeData attributeData = (AttributeData) element;
                    IStatus status = attributeData.getValidationStatus();
                    return status.isOK() ? doGetToolTipText(element) : DTRTUtil.toMultiLineString(status, 10);
                }

                return super.getToolTipText(element);
            }

        };
        provider.setContext(getContext());
        return provider;       
    }

    @Override
    public void refresh() {
        // The superclass refreshes first; the sections added by this class are then brought up to
        // date.
        super.refresh();
        
        // Set the underlying model for the representation viewer.
        ComplexType type = ((ComplexTypeObject) getObject()).getDecoratedObject();
        // The usage viewer works on the underlying ComplexType, while the index table below works
        // on the decorated object.
        representationUsageViewer.setInput(type);
        
        //Refresh child sections
        uniqueIndexesViewer.setInput(getObject());
        
        // Re-select the previous selection at this level.
        UniqueIndexObject uniqueIndexObject = (getClient() != null) ? 
                  (UniqueIndexObject) getClient().removeObject(UniqueIndexObject.class) : null;
        if (uniqueIndexObject != null && uniqueIndexesViewer != null) {
              uniqueIndexesViewer.setSelection(new StructuredSelection(uniqueIndexObject));
        }
        // The attributes may have changed since the last check, so whether adding is allowed is
        // evaluated again.
        addIndex.setEnabled(canAddUniqueIndex());
    }

    @Override
    public void select(RequestObject requestObject, Representation representation) {
        notifyObjectSelectionListeners(new StructuredSelection(requestObject));        
    }
    
}
