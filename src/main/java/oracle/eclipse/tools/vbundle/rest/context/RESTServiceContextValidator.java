/*
 * Validates objects of a REST service context and reports the outcome as an Eclipse IStatus.
 * validate picks a path by object kind. A decorated EMF object whose model is a BaseObject goes
 * through the EMF Diagnostician, with a label provider that names the EObjects in the diagnostics
 * after the tree objects that decorate them. A folder validates each of its children recursively.
 * A profile node hands each child, or itself when it has none, to its manager. The context is held
 * until dispose clears it, after which getContext returns null.
 */
package oracle.eclipse.tools.vbundle.rest.context;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.object.IStructuredTypeObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.vcommon.context.IContextValidator;
import oracle.eclipse.tools.adf.dtrt.vcommon.object.EMFBaseObject;
import oracle.eclipse.tools.common.BaseObject;
import oracle.eclipse.tools.common.NamedObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.ide.rest.profile.IProfileNode;
import oracle.eclipse.tools.ide.rest.profile.IRESTProfileNode;
import oracle.eclipse.tools.util.OEPEUtil;
import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.vbundle.rest.object.RESTObjectFolder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

final class RESTServiceContextValidator implements IContextValidator {

  private RESTServiceContext context;

  public RESTServiceContextValidator(RESTServiceContext context) {
    this.context = DTRTUtil.requireNotDisposed(context);
  }

  public void dispose() {
    this.context = null;
  }

  public final RESTServiceContext getContext() {
    return context;
  }

  /**
   * The checks run in order, so an object that is both an IProfileNode and an IRESTProfileNode
   * takes the profile branch. An EMFBaseObject whose decorated object is not a BaseObject matches
   * no later branch and falls through to the error status, as does any other unrecognised object.
   */
  public IStatus validate(IObject object, IProgressMonitor monitor) throws Exception {
    if(object instanceof EMFBaseObject) {
      EObject eObject =((EMFBaseObject<?>)object).getDecoratedObject();
      if(eObject instanceof BaseObject) {
        Map<Object, Object> contextEntries = new HashMap<Object, Object>();
        // The label provider goes in through the Diagnostician context map, so every message built
        // during this validation names objects as the tree shows them.
        contextEntries.put(EValidator.SubstitutionLabelProvider.class, new LabelProvider((EMFBaseObject<?>)object));

        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(eObject, contextEntries);
        return BasicDiagnostic.toIStatus(diagnostic);
      }
    }
    else if (object instanceof RESTObjectFolder) {
      // Each child gets one unit of work, and each child's status is added to the MultiStatus,
      // whatever its severity.
      MultiStatus multiStatus = new MultiStatus("oracle.eclipse.tools.rest.ide", 0, Messages.childrenValidation, null);
      List<? extends IRESTObjectChild> children = ((RESTObjectFolder)object).getChildren();
      ProgressMonitorUtil.beginTask(monitor, children.size());
      for (IRESTObjectChild child : children) {
            multiStatus.add(validate(child, ProgressMonitorUtil.submon(monitor, 1)));
      }
      ProgressMonitorUtil.done(monitor);
      // When OEPEUtil.canPerformOperation accepts the combined status, the shared OK status is
      // returned in place of the MultiStatus.
      return OEPEUtil.canPerformOperation(multiStatus)?Status.OK_STATUS:multiStatus;
      }

    else if (object instanceof IProfileNode) {
      IProfileNode profileNode = (IProfileNode)object;
      MultiStatus multiStatus = new MultiStatus("oracle.eclipse.tools.rest.ide", 0, Messages.childrenValidation, null);
      List<? extends IRESTObjectChild> children = profileNode.getChildren();
      if (!children.isEmpty()) {
          ProgressMonitorUtil.beginTask(monitor, children.size());
          for (IRESTObjectChild child : children) {
            // Children are cast to IProfileNode and validated by the parent's manager rather than
            // by this validator, so this branch does not recurse.
            multiStatus.add(profileNode.getManager().validate((IProfileNode)child, ProgressMonitorUtil.submon(monitor, 1)));
          }
          ProgressMonitorUtil.done(monitor);
        } else {
          // A node with no children is validated by its manager, which gets the whole monitor.
          DTRTUtil.addNotOKStatus(multiStatus, profileNode.getManager().validate((IProfileNode)object, monitor));
       }
       return OEPEUtil.canPerformOperation(multiStatus) ? Status.OK_STATUS : multiStatus;
     } else if (object instanceof IRESTProfileNode) {
      return Status.OK_STATUS;
    }
    return DTRTUtil.createErrorStatus(NLS.bind(Messages.unknownObject, DTRTUtil.toString(object)));
  }

  /**
   * Labels EObjects for EMF diagnostic messages. It prefers the label of the EMFBaseObject under
   * the root that decorates the EObject. Otherwise it uses the name of a NamedObject, the EClass
   * name of a BaseObject, or EcoreUtil's identification.
   */
  private class LabelProvider implements EValidator.SubstitutionLabelProvider {
    EMFBaseObject<?> rootObject;
    /**
     * Identity-keyed cache for find. An EObject maps to its decorating object, or to null after a
     * search missed. Because it lives as long as the provider, one diagnostic run walks the tree
     * at most once for each missed EObject.
     */
    IdentityHashMap<EObject, EMFBaseObject<?>> map = new IdentityHashMap<EObject, EMFBaseObject<?>>();

    public LabelProvider(EMFBaseObject<?> object) {
      this.rootObject = object;
    }

    public String getObjectLabel(EObject eObject) {
      EMFBaseObject<?> object = find(eObject, rootObject);
      return object != null ? DTRTUtil.getLabel(object) : eObject instanceof NamedObject ? getName((NamedObject)eObject)
                                                                                : eObject instanceof BaseObject ? getBaseObjectLabel((BaseObject)eObject)
                                                                                                               : EcoreUtil.getIdentification(eObject);
    }

    private String getBaseObjectLabel(BaseObject baseObject) {
      return baseObject.eClass().getName();
    }

    /**
     * Depth-first search. Example: root R decorates e0, and its children A and B decorate e1 and
     * e2. Searching e2 stores e0->R, then A stores e1->A and e2->null. R removes e2 and searches
     * B, which stores e2->B and returns B.
     */
    private EMFBaseObject<?> find(EObject eObject, EMFBaseObject<?> root) {
      EMFBaseObject<?> object = map.get(eObject);
      // A stored null entry is a cached miss and returns null at once. A stored non-null entry is
      // returned at the end.
      if (object == null && !map.containsKey(eObject)) {
          map.put(root.getDecoratedObject(), root);
          if (root.getDecoratedObject() == eObject) {
              return root;
          }
          else {
              // A structured object that may have repeated descendants is not searched below, so a
              // miss under it is recorded at once.
              if (!(root instanceof IStructuredTypeObject) ||
                  !((IStructuredTypeObject)root).mayHaveRepeatedDescendants()) {
                  for (Object child : root.getChildren()) {
                      if (child instanceof EMFBaseObject) {
                          EMFBaseObject<?> baseObjectChild = (EMFBaseObject<?>)child;
                          object = find(eObject, baseObjectChild);
                          if (object != null) {
                              return object;
                          }
                          // A recursive call stores a null entry for a miss in its subtree; it is
                          // dropped so that the next child is searched too.
                          map.remove(eObject);
                      }
                  }
              }
              // Each child's miss entry was removed in the loop, so the key is absent here, and
              // exactly one null entry records the miss for this subtree.
              assert !map.containsKey(eObject);
              map.put(eObject, null);
              return null;
          }
      }
      return object;
    }

    private String getName(NamedObject namedObject) {
      String name = namedObject.getName();
      // An unnamed object is labelled with its class's simple name wrapped in angle brackets.
      return name != null ? name : NLS.bind("<{0}>", namedObject.getClass().getSimpleName());
    }

    public String getFeatureLabel(EStructuralFeature eStructuralFeature) {
      return eStructuralFeature.getName();
    }

    public String getValueLabel(EDataType eDataType, Object value) {
      return EcoreUtil.convertToString(eDataType, value);
    }
  }
}
