/*
 * A tree folder grouping REST children under a parent object. Its FolderType supplies the label,
 * the default tooltip, whether children are ordered and which parents are allowed. Siblings keep
 * their order.
 */
package oracle.eclipse.tools.vbundle.rest.object;

import oracle.eclipse.tools.adf.dtrt.vcommon.object.StructuredTypeChildFolder;
import oracle.eclipse.tools.ide.rest.object.IRESTObject;
import oracle.eclipse.tools.ide.rest.object.IRESTObjectChild;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;

public class RESTObjectFolder extends StructuredTypeChildFolder<IRESTObject, IRESTObjectChild>
                              implements IRESTObjectChild {
    /**
     * REQUESTS is the only kind; it is ordered and is valid only under a PathObject.
     */
    public enum FolderType {
        REQUESTS(Messages.requests, Messages.requestTooltipText, true);

        private String label;
        private String tooltipText;
        private boolean ordered;

        private FolderType(String label, String tooltipText, boolean ordered) {
            this.label = label;
            this.tooltipText = tooltipText;
            this.ordered = ordered;
        }

        /**
         * Returns null for anything that is not a RESTObjectFolder.
         */
        public static FolderType getFolderType(Object object) {
            return object instanceof RESTObjectFolder ? ((RESTObjectFolder)object).getFolderType() : null;
        }

        public String getLabel() { return label; }
        public String getTooltipText() { return tooltipText; }
        public boolean isOrdered() { return ordered; }

        /**
         * Any kind without a case here is rejected.
         */
        private boolean isValidParent(IRESTObject parent) {
            switch(this) {
              case REQUESTS:
                return parent instanceof PathObject;
            }
            return false;
        }
    }

    public RESTObjectFolder(IRESTObject parent, FolderType folderType) {
        super(parent, folderType.getLabel(), folderType.isOrdered());
        // The parent check runs only when assertions are enabled; otherwise any parent is
        // accepted.
        assert folderType.isValidParent(parent) : folderType + " - " + parent;
        this.folderType = folderType;
    }

    public final FolderType getFolderType() {
        return folderType;
    }

    protected final boolean keepOrderInSiblings() {
        return true;
    }

    @Override
    protected final String getToolTipText() {
        String tooltipText = super.getToolTipText();
        // Reference comparison: the folder type's tooltip replaces the inherited one only when the
        // inherited one is the very label string, and a null type tooltip keeps it.
        return tooltipText != getLabel() ? tooltipText : folderType.getTooltipText() != null? folderType.getTooltipText() : tooltipText;
    }

    /**
     * Set once in the constructor and never changed.
     */
    private FolderType folderType;
}
