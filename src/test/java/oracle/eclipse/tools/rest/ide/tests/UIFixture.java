package oracle.eclipse.tools.rest.ide.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.forms.widgets.FormText;

import org.junit.jupiter.api.function.Executable;

import oracle.eclipse.tools.adf.dtrt.vcommon.object.IObjectProperty;
import oracle.eclipse.tools.adf.dtrt.ui.editor.CommonEditor;
import oracle.eclipse.tools.adf.dtrt.ui.editor.EditorPage;
import oracle.eclipse.tools.adf.dtrt.ui.util.DTRTUIUtil;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;
import oracle.eclipse.tools.adf.dtrt.ui.viewer.DTRTViewer;
import oracle.eclipse.tools.ide.ui.rest.editor.RESTServiceEditor;
import oracle.eclipse.tools.rest.api.RequestInputType;
import oracle.eclipse.tools.rest.api.RequestOutputType;
import oracle.eclipse.tools.util.rest.api.APIUtil;
import oracle.eclipse.tools.vbundle.rest.object.restapi.PathObject;
import oracle.eclipse.tools.vbundle.rest.object.restapi.RequestObject;

/**
 * UI helpers for tests in the workbench (UI thread): REST service files opened in the editor, widgets found in a
 * control tree and driven with SWT events, and modal dialogs answered from Display.timerExec. A dialog that no
 * test expects is closed and recorded, so a test fails instead of hanging (see {@link #unexpectedDialogs()}).
 * <p>
 * Workbench API of the split packages org.eclipse.ui and org.eclipse.ui.part is called reflectively: a static
 * reference (or a class name string loaded by name) makes the generated test fragment import those packages from
 * org.eclipse.ui.workbench only, which hides their org.eclipse.ui.ide half (IFileEditorInput, FileEditorInput) from
 * the whole plug-in.
 */
final class UIFixture {
    static final String UI_MESSAGES = "oracle.eclipse.tools.vbundle.ui.rest.Messages";
    private static final Deque<Consumer<Shell>> answers = new ArrayDeque<>();
    private static final List<String> unexpected = new ArrayList<>();
    private static final Set<Shell> seen = new HashSet<>();
    private static final Runnable POLL = UIFixture::poll;
    private static boolean watching;

    private UIFixture() {
    }

    static Display display() {
	return Display.getDefault();
    }

    /** Calls the public method with this name and number of arguments. */
    static Object call(Object target, String method, Object... args) {
	Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
	for (java.lang.reflect.Method m : type.getMethods()) {
	    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
		try {
		    m.setAccessible(true);
		    return m.invoke(target instanceof Class ? null : target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
		    if (e.getCause() instanceof RuntimeException) {
			throw (RuntimeException) e.getCause();
		    }
		    throw new AssertionError(e.getCause());
		} catch (IllegalAccessException e) {
		    throw new AssertionError(e);
		}
	    }
	}
	throw new AssertionError("no method " + method);
    }

    /** The IWorkbench. */
    static Object workbench() {
	try {
	    // a class name in a string constant next to loadClass would be read as a reference too
	    String name = String.join(".", "org.eclipse.ui", "PlatformUI"); //$NON-NLS-1$ //$NON-NLS-2$
	    return call(Platform.getBundle("org.eclipse.ui.workbench").loadClass(name), "getWorkbench");
	} catch (ClassNotFoundException e) {
	    throw new AssertionError(e);
	}
    }

    /** The IWorkbenchWindow. */
    static Object window() {
	return ((Object[]) call(workbench(), "getWorkbenchWindows"))[0];
    }

    static Shell shell() {
	return (Shell) call(window(), "getShell");
    }

    /** The active IWorkbenchPage. */
    static Object page() {
	return call(window(), "getActivePage");
    }

    /** The active IEditorPart. */
    static Object activeEditor() {
	return call(page(), "getActiveEditor");
    }

    /** The message an editor last put on its status line (its SubStatusLineManager's). */
    static String statusLineMessage(Object editor) {
	Object manager = call(call(call(editor, "getEditorSite"), "getActionBars"), "getStatusLineManager");
	for (Class<?> type = manager.getClass(); type != null; type = type.getSuperclass()) {
	    try {
		java.lang.reflect.Field field = type.getDeclaredField("message");
		field.setAccessible(true);
		return (String) field.get(manager);
	    } catch (NoSuchFieldException e) {
		// look in the superclass
	    } catch (IllegalAccessException e) {
		throw new AssertionError(e);
	    }
	}
	throw new AssertionError("no message in " + manager);
    }

    /** Runs a workbench command (e.g. org.eclipse.ui.edit.undo) with the handler active for the active part. */
    static void command(String id) throws Exception {
	// no window manager under Xvfb gives the workbench window back its activation after a dialog: take it and wait for it
	shell().forceActive();
	for (long end = System.currentTimeMillis() + 5000; display().getActiveShell() != shell() && System.currentTimeMillis() < end;) {
	    if (!display().readAndDispatch()) {
		Thread.sleep(10);
	    }
	}
	((IServiceLocator) workbench()).getService(IHandlerService.class).executeCommand(id, null);
	flush();
    }

    /** The messages of what the platform log receives while the action runs. */
    static List<String> errorsLoggedBy(Executable action) throws Throwable {
	List<String> errors = new ArrayList<>();
	ILogListener log = (status, plugin) -> errors.add(status.getMessage());
	Platform.addLogListener(log);
	try {
	    action.execute();
	} finally {
	    Platform.removeLogListener(log);
	}
	return errors;
    }

    /** Runs the pending UI events (layouts, asyncExecs, timers). */
    static void flush() {
	watch();
	while (display().readAndDispatch()) {
	    // dispatch
	}
    }

    /** A new REST service file in the sample view project, as the New wizard writes it (empty Root and Domain). */
    static IFile newFile(String name) throws Exception {
	IRESTServiceContext context = Fixture.newContext(name);
	IFile file = context.getFile();
	context.dispose();
	return file;
    }

    /** Opens the file in the REST service editor. */
    static RESTServiceEditor open(IFile file) throws Exception {
	watch();
	RESTServiceEditor editor = (RESTServiceEditor) call(DTRTUIUtil.class, "openEditor", file, RESTServiceEditor.ID);
	flush();
	return editor;
    }

    /**
     * Closes all editors without saving, stops the dialog watchdog (dialogs of later tests are theirs to answer) and clears
     * the dialog bookkeeping; returns the unexpected dialogs seen.
     */
    static List<String> closeAll() {
	call(page(), "closeAllEditors", false);
	flush();
	display().timerExec(-1, POLL);
	watching = false;
	List<String> result = new ArrayList<>(unexpected);
	unexpected.clear();
	answers.clear();
	return result;
    }

    /** Activates the page with this id and returns it. */
    static EditorPage<?> showPage(CommonEditor<?> editor, String id) {
	editor.setActivePage(id);
	flush();
	EditorPage<?> page = editor.getEditorPage(id);
	assertNotNull(page, id);
	return page;
    }

    static <T extends Widget> List<T> findAll(Control root, Class<T> type, Predicate<? super T> filter) {
	List<T> result = new ArrayList<>();
	collect(root, type, filter, result);
	return result;
    }

    private static <T extends Widget> void collect(Control control, Class<T> type, Predicate<? super T> filter, List<T> result) {
	if (type.isInstance(control) && filter.test(type.cast(control))) {
	    result.add(type.cast(control));
	}
	if (control instanceof Composite) {
	    for (Control child : ((Composite) control).getChildren()) {
		collect(child, type, filter, result);
	    }
	}
    }

    static <T extends Widget> T find(Control root, Class<T> type, Predicate<? super T> filter) {
	List<T> all = findAll(root, type, filter);
	assertTrue(!all.isEmpty(), "no " + type.getSimpleName() + " found");
	return all.get(0);
    }

    /** The first button with this text (mnemonic ampersands ignored). */
    static Button button(Control root, String text) {
	return find(root, Button.class, b -> b.getText().replace("&", "").equals(text.replace("&", "")));
    }

    /** The field of the row labelled with the property's widget label, as ObjectPropertiesEditor lays it out. */
    static Control field(Control root, IObjectProperty property) {
	return field(root, property.getLabelforWidget());
    }

    static Control field(Control root, String label) {
	Label found = find(root, Label.class, l -> l.isVisible() && l.getText().equals(label));
	Control[] siblings = found.getParent().getChildren();
	for (int i = 0; i < siblings.length - 1; i++) {
	    if (siblings[i] == found) {
		return siblings[i + 1];
	    }
	}
	throw new AssertionError("no field after " + label);
    }

    /** The outline tree of an editor page (its first tree). */
    static Tree tree(EditorPage<?> page) {
	return find(page.getPartControl(), Tree.class, t -> true);
    }

    /** Shows the tree's context menu and runs the item whose text (without '&' and accelerator) ends with text. */
    static void menu(Tree tree, String text) {
	List<String> texts = menuItems(tree);
	Menu menu = tree.getMenu();
	for (MenuItem item : menu.getItems()) {
	    if (label(item.getText()).endsWith(text)) {
		assertTrue(item.isEnabled(), text + " is disabled");
		item.notifyListeners(SWT.Selection, new Event());
		flush();
		return;
	    }
	}
	throw new AssertionError("no menu item " + text + " in " + texts);
    }

    /** The texts of the tree's context menu as it shows for the current selection. */
    static List<String> menuItems(Tree tree) {
	Menu menu = tree.getMenu();
	menu.notifyListeners(SWT.Show, new Event());
	List<String> texts = new ArrayList<>();
	for (MenuItem item : menu.getItems()) {
	    if ((item.getStyle() & SWT.SEPARATOR) == 0) {
		texts.add(label(item.getText()) + (item.isEnabled() ? "" : " (disabled)"));
	    }
	}
	return texts;
    }

    private static String label(String text) {
	int tab = text.indexOf('\t');
	return (tab >= 0 ? text.substring(0, tab) : text).replace("&", "");
    }

    /** The control of the visible tab folder's tab with this text, after selecting the tab. */
    static Control tab(Control root, String text) {
	CTabItem item = null;
	for (CTabFolder folder : findAll(root, CTabFolder.class, f -> f.isVisible())) {
	    for (CTabItem candidate : folder.getItems()) {
		if (candidate.getText().replace("&", "").equals(text.replace("&", ""))) {
		    item = candidate;
		}
	    }
	}
	assertNotNull(item, "no tab " + text);
	item.getParent().setSelection(item);
	flush();
	return item.getControl();
    }

    /** Clicks the toolbar item with this tooltip. */
    static void clickTool(Control root, String toolTip) {
	for (ToolBar bar : findAll(root, ToolBar.class, b -> true)) {
	    for (ToolItem item : bar.getItems()) {
		if (toolTip.equals(item.getToolTipText())) {
		    item.notifyListeners(SWT.Selection, new Event());
		    flush();
		    return;
		}
	    }
	}
	throw new AssertionError("no tool " + toolTip);
    }

    /** Selects the item of a (custom) combo as the user does. */
    static void select(Control combo, String item) {
	String[] items = combo instanceof CCombo ? ((CCombo) combo).getItems() : ((Combo) combo).getItems();
	int index = List.of(items).indexOf(item);
	for (int i = 0; index < 0 && i < items.length; i++) {
	    index = items[i].startsWith(item) ? i : -1;
	}
	assertTrue(index >= 0, item + " not in " + List.of(items));
	if (combo instanceof CCombo) {
	    ((CCombo) combo).select(index);
	} else {
	    ((Combo) combo).select(index);
	}
	combo.notifyListeners(SWT.Selection, new Event());
	flush();
    }

    /**
     * On the REST API page: a new top-level path with this value and a request with this name in it, through the
     * outline's New actions and the details' fields; the request stays selected.
     */
    static EditorPage<?> addRequest(CommonEditor<?> editor, String path, String request) {
	EditorPage<?> page = showPage(editor, "RESTAPI");
	Tree tree = tree(page);
	page.selectReveal(((IRESTServiceContext) editor.getContext()).getRoot());
	menu(tree, "New " + PathObject.TYPED_DESCRIBABLE.getDescriptor().getLabel());
	type(field(page.getPartControl(), PathObject.PROPERTY_VALUE), path);
	menu(tree, "New " + RequestObject.TYPED_DESCRIBABLE.getDescriptor().getLabel());
	type(field(page.getPartControl(), RequestObject.PROPERTY_NAME), request);
	return page;
    }

    /** Adds a name-value pair with the Add button of the control, answering the input dialog. */
    static void addPair(Control control, String name, String value) {
	onDialog(shell -> {
	    List<Control> inputs = findAll(shell, Control.class, c -> c instanceof Text || c instanceof Combo);
	    setText(inputs.get(0), name);
	    setText(inputs.get(1), value);
	    press(shell, IDialogConstants.OK_LABEL);
	});
	click(button(control, DTRTViewer.ACTION_ADD.getLabel()));
    }

    private static void setText(Control control, String text) {
	if (control instanceof Text) {
	    ((Text) control).setText(text);
	} else {
	    ((Combo) control).setText(text);
	}
    }

    /** On the selected request's Input tab: a body with this text. */
    static void setBody(CommonEditor<?> editor, String body) {
	Control input = tab(editor.getEditorPage("RESTAPI").getPartControl(), nls(UI_MESSAGES, "inputLabel"));
	select(find(input, CCombo.class, c -> true), APIUtil.getLocalizedName(RequestInputType.BODY));
	StyledText text = find(input, StyledText.class, t -> t.isVisible());
	text.setText(body);
	flush();
    }

    /**
     * On the selected request's Output tab: a representation output of the data type with this label (null: the
     * first one offered), chosen in the representation dialog; returns the label chosen.
     */
    static String setOutput(CommonEditor<?> editor, String typeLabel) {
	Control output = tab(editor.getEditorPage("RESTAPI").getPartControl(), nls(UI_MESSAGES, "outputLabel"));
	select(find(output, CCombo.class, c -> true), APIUtil.getLocalizedName(RequestOutputType.REPRESENTATION));
	String[] chosen = new String[1];
	onDialog(shell -> {
	    Combo types = find(shell, Combo.class, c -> true);
	    chosen[0] = typeLabel != null ? typeLabel : types.getItem(0);
	    select(types, chosen[0]);
	    press(shell, IDialogConstants.OK_LABEL);
	});
	click(find(output, Button.class, b -> b.isVisible() && b.getText().equals(DTRTViewer.ACTION_ADD.getLabel())));
	return chosen[0];
    }

    /** Types the text into the field and presses Enter. */
    static void type(Control field, String text) {
	if (field instanceof Combo) {
	    ((Combo) field).setText(text);
	} else {
	    ((Text) field).setText(text);
	}
	field.notifyListeners(SWT.DefaultSelection, new Event());
	flush();
    }

    /** Clicks a button (a check box or radio button changes its state first). */
    static void click(Button button) {
	if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
	    button.setSelection(!button.getSelection());
	}
	button.notifyListeners(SWT.Selection, new Event());
	flush();
    }

    /** Activates a forms hyperlink as Enter does. */
    static void activate(Control hyperlink) {
	Event event = new Event();
	event.character = SWT.CR;
	hyperlink.notifyListeners(SWT.KeyDown, event);
	flush();
    }

    /** Activates the selected (or else the first) link of a form text, as Tab and Enter do. */
    static void activateFirstLink(FormText text) {
	if (text.getSelectedLinkHref() == null) {
	    Event traverse = new Event();
	    traverse.detail = SWT.TRAVERSE_TAB_NEXT;
	    traverse.doit = true;
	    text.notifyListeners(SWT.Traverse, traverse);
	}
	assertNotNull(text.getSelectedLinkHref(), "no link");
	Event enter = new Event();
	enter.character = SWT.CR;
	enter.keyCode = SWT.CR;
	text.notifyListeners(SWT.KeyDown, enter);
	flush();
    }

    /** Selects the table row whose text starts with text, as a click does. */
    static TableItem select(Table table, String text) {
	for (TableItem item : table.getItems()) {
	    if (item.getText().startsWith(text)) {
		table.setSelection(item);
		Event event = new Event();
		event.item = item;
		table.notifyListeners(SWT.Selection, event);
		return item;
	    }
	}
	throw new AssertionError("no row " + text);
    }

    /** Checks or unchecks the row of a check box table, as a click on its box does. */
    static void check(Table table, TableItem item, boolean checked) {
	item.setChecked(checked);
	Event event = new Event();
	event.item = item;
	event.detail = SWT.CHECK;
	table.notifyListeners(SWT.Selection, event);
    }

    /** The message of a dialog: the title area's message or error, or the message label. */
    static String message(Shell shell) {
	Object dialog = shell.getData();
	if (dialog instanceof TitleAreaDialog) {
	    String error = ((TitleAreaDialog) dialog).getErrorMessage();
	    return error != null ? error : ((TitleAreaDialog) dialog).getMessage();
	}
	return String.join(" | ", findAll(shell, Label.class, l -> !l.getText().isEmpty()).stream().map(Label::getText).toList());
    }

    /** Presses the dialog's button with this text. */
    static void press(Shell shell, String text) {
	click(button(shell, text));
    }

    /** Answers the next modal dialog that opens with the action (run while the dialog shows). */
    static void onDialog(Consumer<Shell> answer) {
	watch();
	answers.add(answer);
    }

    /** Marks a shell the test opened itself as no dialog to answer. */
    static void own(Shell shell) {
	seen.add(shell);
    }

    /** A message of a (package-private) NLS class of the plug-in, as the code shows it. */
    static String nls(String className, String key) {
	try {
	    java.lang.reflect.Field field = Class.forName(className).getDeclaredField(key);
	    field.setAccessible(true);
	    return (String) field.get(null);
	} catch (ReflectiveOperationException e) {
	    throw new AssertionError(e);
	}
    }

    /** The dialogs (title: message) that opened without an answer waiting; they were closed. */
    static List<String> unexpectedDialogs() {
	return new ArrayList<>(unexpected);
    }

    private static void watch() {
	if (!watching) {
	    watching = true;
	    display().timerExec(100, POLL);
	}
    }

    private static void poll() {
	Display display = display();
	for (Shell shell : display.getShells()) {
	    Object data = shell.getData();
	    if (shell.isVisible() && !seen.contains(shell) && data instanceof Window
		&& !(data instanceof ProgressMonitorDialog) && (data instanceof Dialog || data instanceof IconAndMessageDialog
		    || (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0)) {
		seen.add(shell);
		Consumer<Shell> answer = answers.poll();
		if (answer != null) {
		    try {
			answer.accept(shell);
		    } catch (RuntimeException | AssertionError e) {
			unexpected.add(shell.getText() + ": answer failed: " + e);
			((Window) data).close();
		    }
		} else {
		    unexpected.add(shell.getText() + ": " + message(shell));
		    ((Window) data).close();
		}
	    }
	}
	seen.removeIf(Shell::isDisposed);
	display.timerExec(100, POLL);
    }
}
