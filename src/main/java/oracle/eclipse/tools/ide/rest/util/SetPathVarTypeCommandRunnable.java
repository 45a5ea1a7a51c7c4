/*
 * Changes the type of one path variable in a VariableDefinition as an undoable command. The same
 * runnable is registered as the execution, undo and redo step of an IRunnableCommand. Callers
 * configure it through chained setters for the variable and index, the new type and the
 * PathObject, and the command stack then calls run with an operation. run checks preconditions,
 * then dispatches on the operation: execution records the previous type and the path variable type
 * cleanup result, undo restores both, and redo reapplies the new type. Every run adds the
 * PathObject and the index to a de-duplicating list of affected objects.
 */
package oracle.eclipse.tools.ide.rest.util;

import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.adf.dtrt.command.ICommand;
import oracle.eclipse.tools.adf.dtrt.command.ICommandRunnable;
import oracle.eclipse.tools.adf.dtrt.command.ICommandStack;
import oracle.eclipse.tools.adf.dtrt.command.IRunnableCommand;
import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.type.Type;
import oracle.eclipse.tools.util.rest.api.APIUtil;
import oracle.eclipse.tools.util.rest.api.VariableDefinition;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;

public class SetPathVarTypeCommandRunnable
  implements ICommandRunnable
{
  /**
   * Created lazily by getAffectedObjects as a UniqueEList, so adding the same PathObject or index
   * again on later runs does not duplicate entries.
   */
  private List<Object> affectedObjects;
  
  private VariableDefinition variableDefinition;
  /**
   * -1 marks the index as unset; assertRun only accepts values of zero or more.
   */
  private int index = -1;
  private PathObject pathObject;
  
  /**
   * Filled only by the EXECUTION branch of doRun and read back by the UNDO branch.
   */
  private Type oldType;
  private Type newType;
  
  /**
   * Pairs returned by the cleanup during execution, handed back to undoCleanUpPathVariableType on
   * undo; the REDO branch does not replace them.
   */
  List<Pair<String, Type>> cleanedUp;
  
  private String label;
  
  private boolean disposed;
  
  /**
   * Returns null if either argument is null; because one runnable plays all three roles, doRun
   * tells them apart by the operation passed in.
   */
  public static IRunnableCommand createCommand(IOEPEExecutableContext context,
                                               SetPathVarTypeCommandRunnable runnable) {
    if(context != null && runnable != null) {
      final IRunnableCommand command = context.createCommand(IRunnableCommand.class);
      command.setExecutionRunnable(runnable.getLabel(), runnable);
      command.setUndoRunnable(runnable);
      command.setRedoRunnable(runnable);
      return command;
    }
    return null;
  }
  
  /**
   * Sets the variableDefinition and the index.
   * 
   * @param variableDefinition.
   * @param index.
   * @return This command.
   */
  public SetPathVarTypeCommandRunnable setPathVariable(final VariableDefinition variableDefinition, 
                                                       final int index) {
	  this.variableDefinition = variableDefinition;
    this.index = index;
    return this;
  }
  
  /**
   * Sets the new type.
   * 
   * @param newType.
   * @return This command.
   */
  public SetPathVarTypeCommandRunnable setType(final Type newType) {
	  this.newType = newType;
    return this;
  }
  
  /**
   * Sets the {@link PathObject} the variable belongs to.
   * 
   * @param pathObject.
   * @return This command.
   */
  public SetPathVarTypeCommandRunnable setPathObject(final PathObject pathObject) {
    this.pathObject = pathObject;
    return this;
  }
  
  /**
   * {@inheritDoc}
   */
  public void dispose() {
    if(this.affectedObjects != null) {
      this.affectedObjects.clear();
      this.affectedObjects = null;
    }
    this.variableDefinition = null;
    this.index = -1;
    this.pathObject = null;
    this.oldType = null;
    this.newType = null;
    this.cleanedUp = null;
    this.label = null;
    // Once this flag is set, assertRun rejects every later call to run.
    this.disposed = true;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isDisposed() {
    return this.disposed;
  }
  
  /**
   * {@inheritDoc}
   */
  public final void setLabel(String label) {
    this.label = label;
  }
  
  /**
   * {@inheritDoc}
   */
  public final String getLabel() {
    return this.label;
  }
  
  /**
   * {@inheritDoc}
   */
  public final List<Object> getAffectedObjects() {
    final List<Object> list;
    if(this.affectedObjects == null) {
      // The chained assignment stores the new list in the field and the local at once, so later
      // calls return the same instance.
      this.affectedObjects = list = new UniqueEList<Object>();
    }
    else {
      list = this.affectedObjects;
    }
    return list;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean merge(final ICommandRunnable commandRunnable) {
    // Returns false for every argument, so this runnable is never combined with another command.
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  public void run() {
    // Only the stack-driven overload does work, since the operation is needed to choose between
    // execute, undo and redo.
    throw new UnsupportedOperationException("Use run(ICommandStack,CommandOperation,IProgressMonitor) instead.");
  }
  
  /**
   * {@inheritDoc}
   */
  public final List<?> run(final ICommandStack commandStack, 
                           final ICommand.CommandOperation operation, 
                           final IProgressMonitor monitor) 
                             throws Exception {
    // Three work units in total: one is given to the precondition checks and two to the actual
    // change.
    ProgressMonitorUtil.beginTask(monitor, 3);
    assertRun(commandStack, operation, ProgressMonitorUtil.submon(monitor, 1));
    
    doRun(commandStack, operation, ProgressMonitorUtil.submon(monitor, 2));
    
    ProgressMonitorUtil.done(monitor);
    // Callers get a read-only view of the live list, so later runs remain visible through it.
    return Collections.unmodifiableList(getAffectedObjects());
  }
  
  /**
   * Runs before the other parts of running the command are performed.
   * 
   * @param commandStack
   * @param operation
   * @param monitor
   * @throws Exception
   */
  private void assertRun(final ICommandStack commandStack,
                         final ICommand.CommandOperation operation,
                         final IProgressMonitor monitor) 
                           throws Exception {
    DTRTUtil.assertTrue(commandStack != null, Messages.commandStackIsNull);
    DTRTUtil.assertTrue(operation != null, Messages.commandOperationIsNull);
    DTRTUtil.assertTrue(!isDisposed(), Messages.runnableIsDisposed);
    // A set index of 0 passes this check, while the default of -1 fails it with the objectNotSet
    // message.
    DTRTUtil.assertTrue(variableDefinition != null && index >= 0, Messages.objectNotSet);
    DTRTUtil.assertTrue(pathObject != null, Messages.pathObjectNotSet);
  }
  
  /**
   * Runs the command.
   * 
   * @param commandStack
   * @param operation
   * @param monitor
   * @throws Exception
   */
  private void doRun(final ICommandStack commandStack,
                     final ICommand.CommandOperation operation,
                     final IProgressMonitor monitor) 
                       throws Exception {
    switch(operation) {
      case EXECUTION:
        // The current type must be read before setType overwrites it, otherwise undo would have
        // nothing to restore.
        oldType = variableDefinition.getType(index);
        variableDefinition.setType(index, newType);
        cleanedUp = APIUtil.cleanUpPathVariableType(variableDefinition.getPath());
        break;
      case UNDO:
        variableDefinition.setType(index, oldType);
        APIUtil.undoCleanUpPathVariableType(variableDefinition.getPath(), cleanedUp);
        break;
      case REDO:
        variableDefinition.setType(index, newType);
        // The return value is discarded here, so a later undo works from the list captured at
        // execution.
        APIUtil.cleanUpPathVariableType(variableDefinition.getPath());
        break;
      default:
        break;
    }
    getAffectedObjects().add(this.pathObject);
    // The index is autoboxed to an Integer before it is added.
    getAffectedObjects().add(this.index);
  }
}
