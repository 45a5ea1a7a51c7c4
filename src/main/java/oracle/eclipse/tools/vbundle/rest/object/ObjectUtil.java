/*
 * Shared helpers for REST model objects. One pair of methods gets the EMF Type wrapped by a
 * describable type or TypeObject and finds the context's available data type wrapping a given
 * Type. NameProperty and DescriptionProperty edit the name and description attributes directly on
 * an object's decorated EMF model. NameValuePairHandler turns add, remove, reorder and set
 * requests on a multi-valued property into edits of a subclass-supplied NameValuePair list,
 * unwrapping DescribableNameValuePair values.
 */
package oracle.eclipse.tools.vbundle.rest.object;

import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.IDescribable;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseMultiValueHandler;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.BaseObjectProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EAttributeProperty;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EMFBaseObject;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.CommonPackage;
import oracle.eclipse.tools.common.NameValuePair;
import oracle.eclipse.tools.common.util.Pair;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.ide.rest.util.DescribableNameValuePair;
import oracle.eclipse.tools.ide.rest.util.DescribableType;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.vbundle.rest.object.type.TypeObject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public final class ObjectUtil {
    private ObjectUtil() { }

    /**
     * Any other value, including null, gives null.
     */
    public static Type getType(Object value) {
        return value instanceof DescribableType ? ((DescribableType)value).getDecoratedObject() :
               value instanceof TypeObject ? (Type)((TypeObject)value).getDecoratedObject() : null;
    }

    /**
     * Matches by reference (==), not equals. A null context or type, or no match, gives null. Each
     * available type is cast to IDescribable, so an entry of another kind throws
     * ClassCastException.
     */
    public static IDescribable findDescribableType(IRESTServiceContext context, Type type) {
        if(context != null && type != null) {
            Iterator<?> iterator = context.getAvailableDataTypes().iterator();
            while(iterator.hasNext()) {
                IDescribable describableType = (IDescribable)iterator.next();
                if(type == getType(describableType)) {
                    return describableType;
                }
            }
        }
        return null;
    }

    /**
     * Property for the NamedObject name attribute, read and written on the decorated object
     * whether or not the call is for saving.
     */
    public static abstract class NameProperty<T extends BaseObjectImpl<?>> extends EAttributeProperty<T> {
        public NameProperty() {
            super(Messages.name);
        }

        public final String getLabelforWidget() {
            return Messages.nameLabel;
        }

        public final EAttribute getEAttribute() {
            return CommonPackage.Literals.NAMED_OBJECT__NAME;
        }

        @Override
        protected final EObject toEObject(T object, boolean saving) {
            return object.getDecoratedObject();
        }
    }

    /**
     * Same as NameProperty but for the BaseObject description attribute, shown in a multi-line
     * widget.
     */
    public static abstract class DescriptionProperty<T extends BaseObjectImpl<?>> extends EAttributeProperty<T> {
        public DescriptionProperty() {
            super(Messages.description);
        }

        public final String getLabelforWidget() {
            return Messages.descriptionLabel;
        }

        public final EAttribute getEAttribute() {
            return CommonPackage.Literals.BASE_OBJECT__DESCRIPTION;
        }

        @Override
        protected final EObject toEObject(T object, boolean saving) {
            return object.getDecoratedObject();
        }

        public final boolean isMultilineWidget() {
            return true;
        }
    }

    /**
     * Values passed in are DescribableNameValuePair wrappers. The list supplied by
     * getNameValuePairs holds the unwrapped NameValuePair objects, and each operation locates or
     * inserts those.
     */
    public static abstract class NameValuePairHandler<T extends EMFBaseObject<? extends BaseObject>>
        extends BaseMultiValueHandler<T> {
        public NameValuePairHandler(BaseObjectProperty<T> objectProperty) {
            super(objectProperty);
        }

        protected abstract EObject getNameValuePairContainer(T object);

        protected abstract List<NameValuePair> getNameValuePairs(T object);

        @Override
        protected final int doAdd(IOEPEExecutableContext executableContext, T object, Object value,
                                  int collectionIndex) throws Exception {
            // Returns whatever index the inherited add reports for the inserted pair.
            NameValuePair nameValuePair = ((DescribableNameValuePair)value).getDecoratedObject();
            return add(getNameValuePairs(object), nameValuePair, collectionIndex);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final Pair<?, Integer> doRemove(IOEPEExecutableContext executableContext, T object,
                                                  int collectionIndex, Object value) throws Exception {
            // A negative index means locate by value, using List.indexOf on the unwrapped pair. A
            // valid index with a null value makes the removed element be read from the property's
            // current value, so the returned Pair always carries it. Example: removing index 2
            // with a null value returns (element 2, 2).
            if(collectionIndex < 0) {
                NameValuePair nameValuePair = ((DescribableNameValuePair)value).getDecoratedObject();
                collectionIndex = getNameValuePairs(object).indexOf(nameValuePair);
                assert collectionIndex >= 0 : value;
            }
            else if(value == null) {
                value = ((List<NameValuePair>)getObjectProperty().getValue(executableContext, object)).get(collectionIndex);
            }
            remove(getNameValuePairs(object), collectionIndex);
            return new Pair<Object, Integer>(value, collectionIndex);
        }

        @Override
        protected final int doReorder(IOEPEExecutableContext executableContext, T object, Object value,
                                      int collectionIndex, int newCollectionIndex) throws Exception {
            NameValuePair nameValuePair = ((DescribableNameValuePair)value).getDecoratedObject();
            // Returns the index the pair held before the move, found by value when a negative
            // index is given.
            if(collectionIndex < 0) {
                collectionIndex = getNameValuePairs(object).indexOf(nameValuePair);
                assert collectionIndex >= 0 : value;
            }
            reorder(getNameValuePairs(object), collectionIndex, newCollectionIndex);
            return collectionIndex;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final Object doSet(IOEPEExecutableContext executableContext, T object, Object value,
                                      int collectionIndex, Object newValue) throws Exception {
            // newValue must be a DescribableNameValuePair. The index is resolved like in doRemove,
            // and the previous value is returned so the caller has what was replaced.
            NameValuePair newNameValuePair = ((DescribableNameValuePair)newValue).getDecoratedObject();
            if(collectionIndex < 0) {
                NameValuePair nameValuePair = ((DescribableNameValuePair)value).getDecoratedObject();
                collectionIndex = getNameValuePairs(object).indexOf(nameValuePair);
                assert collectionIndex >= 0 : value;
            }
            else if(value == null) {
                value = ((List<NameValuePair>)getObjectProperty().getValue(executableContext, object)).get(collectionIndex);
            }
            set(getNameValuePairs(object), collectionIndex, newNameValuePair);
            return value;
        }
    }
}
