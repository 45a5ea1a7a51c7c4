/*
 * Wraps a model unique index as a child object of a complex type object and supplies its type
 * descriptor, a creatable-type entry and a display label. The label is computed on demand: the
 * descriptor's getLabel calls toLabel, which walks the index's attributes. For each attribute,
 * findAttributeObject finds its wrapper object, first among the parent complex type's children and
 * then among the other complex types of the same domain. The parent reference is set at
 * construction and cleared on dispose, so attribute lookups only succeed before disposal.
 */
package oracle.eclipse.tools.vbundle.rest.object.type;

import java.util.List;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.BaseDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.BasicDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.IDescriptor;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.adf.dtrt.util.ImageManager;
import oracle.eclipse.tools.adf.dtrt.util.StringDescriptor;
import oracle.eclipse.tools.adf.dtrt.vcommon.command.EMFCreateCommandHandler;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.object.type.IUniqueIndexObject;
import oracle.eclipse.tools.ide.rest.util.RESTBundleIcon;
import oracle.eclipse.tools.type.Attribute;
import oracle.eclipse.tools.type.TypePackage;
import oracle.eclipse.tools.type.UniqueIndex;
import oracle.eclipse.tools.vbundle.rest.object.BaseObjectImpl;

import org.eclipse.emf.ecore.EClass;

public final class UniqueIndexObject extends BaseObjectImpl<UniqueIndex> implements IUniqueIndexObject {

    /**
     * Shared by getTypeDescriptor, the instance descriptor's image and the creatable type's
     * getDescriptor, so they all show the same icon.
     */
    private static final BasicDescriptor TYPE_DESCRIPTOR = new BasicDescriptor(Messages.uniqueIndexType, null,
                                                                               RESTBundleIcon.UNIQUE_INDEX);

    /**
     * Describes unique indexes as a creatable type by pairing the wrapper class with the EMF class
     * UNIQUE_INDEX.
     */
    public static final ITypedDescribable TYPED_DESCRIBABLE = new EMFCreateCommandHandler.ICreatableType() {
        @Override
        public IDescriptor getTypeDescriptor() {
            // Builds a new plain string descriptor on each call instead of returning the shared
            // icon-bearing TYPE_DESCRIPTOR.
            return new StringDescriptor(Messages.uniqueIndexType);
        }

        @Override
        public IDescriptor getDescriptor() {
            return TYPE_DESCRIPTOR;
        }

        @Override
        public Class<? extends IObject> getType() {
            return UniqueIndexObject.class;
        }

        @Override
        public EClass getEType() {
            return TypePackage.Literals.UNIQUE_INDEX;
        }
    };

    private ComplexTypeObject parent;

    public UniqueIndexObject(ComplexTypeObject parent, UniqueIndex baseObject) {
        // The context comes from the parent, so parent must be non-null.
        super(parent.getContext(), baseObject);
        this.parent = parent;
    }

    @Override
    protected void doDispose() {
        // Drops the parent link before the base disposal; afterwards getParent returns null and
        // toLabel can no longer resolve attributes.
        parent = null;
        super.doDispose();
    }

    @Override
    public BaseDescriptor getTypeDescriptor() {
        return TYPE_DESCRIPTOR;
    }

    @Override
    protected BaseDescriptor createDescriptor() {
        // The label is recomputed on every getLabel call, so it follows later changes to the
        // index's attributes.
        return new BaseDescriptor() {
            @Override
            public String getLabel() {
                return UniqueIndexObject.this.toLabel();
            }

            @Override
            public ImageManager.IImageData getImageData() {
                return TYPE_DESCRIPTOR.getImageData();
            }
        };
    }

    @Override
    public IRESTObject getParent() {
        return parent;
    }

    /**
     * Linear scan of one complex type's children that matches on identity of the decorated model
     * attribute, not equality; returns null when no child wraps it.
     */
    private AttributeObject findAttributeObject(Attribute attribute, ComplexTypeObject complexTypeObject) {
        for (IRESTObjectChild attributeChild : complexTypeObject.getChildren()) {
            if (attributeChild instanceof AttributeObject) {
                AttributeObject attributeObject = (AttributeObject)attributeChild;
                if (attribute == attributeObject.getDecoratedObject()) {
                    return attributeObject;
                }
            }
        }

        return null;
    }

    /**
     * Searches the owning complex type first, then every other complex type in the parent domain,
     * skipping the owner so it is not scanned twice; the first match wins. Returns null when the
     * parent is not a complex type, including after dispose.
     */
    private AttributeObject findAttributeObject(Attribute attribute) {
        IRESTObject attributeObjectParent = getParent();
        if (attributeObjectParent instanceof ComplexTypeObject) {
            ComplexTypeObject complexTypeObjectParent = (ComplexTypeObject)attributeObjectParent;
            AttributeObject found = findAttributeObject(attribute, complexTypeObjectParent);
            if (found != null) {
                return found;
            }

            DomainObject domainObject = complexTypeObjectParent.getParent();
            for (IRESTObject complexTypeChild : domainObject.getChildren()) {
                if (complexTypeChild instanceof ComplexTypeObject) {
                    ComplexTypeObject outsideComplexTypeObject = (ComplexTypeObject)complexTypeChild;
                    if (outsideComplexTypeObject != complexTypeObjectParent) {
                        AttributeObject foundOutside = findAttributeObject(attribute, outsideComplexTypeObject);
                        if (foundOutside != null) {
                            return foundOutside;
                        }
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Example: attributes whose wrappers are labelled id and code give (id,code); an empty
     * attribute list gives the emptyUniqueIndexLabel message instead.
     */
    private String toLabel() {
        List<Attribute> attributes = getDecoratedObject().getAttributes();
        if (attributes.isEmpty()) {
            return Messages.emptyUniqueIndexLabel;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('(');
            for (Attribute attribute : attributes) {
                AttributeObject attributeObject = findAttributeObject(attribute);
                // Attributes with no wrapper found are left out of the label entirely.
                if (attributeObject != null) {
                    builder.append(DTRTUtil.getLabel(attributeObject));
                    builder.append(',');
                }
            }
            // Removes the last character, which is the trailing comma once at least one attribute
            // was appended; with none appended it is the opening bracket, which stays.
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append(')');

            return builder.toString();
        }
    }

}
