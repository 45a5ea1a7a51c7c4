/*
 * Helpers for the client page UI tests: they save a new service file in a workspace project and
 * open it in the REST service editor, create model objects through the editor's context, read
 * private fields by reflection, drive SWT widgets and run a local HTTP server. Dialogs are
 * answered asynchronously: expect queues a dialog type with its answer and starts a 100 ms UI
 * timer, poll matches each newly shown dialog shell against the head of that queue, and
 * checkDialogs stops the timer and fails on whatever is left. The queue, the unexpected list and
 * the polling flag are static, so checkDialogs must run after every test to reset them for the
 * next one. The set of handled shells is never cleared, so a shell is handled at most once in a
 * run. Every widget lookup walks the control tree depth first with the parent before its children,
 * so "first" always means first in that order.
 */
package oracle.eclipse.tools.ide.ui.rest.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.adf.dtrt.context.command.ICreateObjectCommand;
import oracle.eclipse.tools.adf.dtrt.object.IObject;
import oracle.eclipse.tools.adf.dtrt.util.DTRTApplicationProjectType;
import oracle.eclipse.tools.adf.dtrt.util.DTRTUtil;
import oracle.eclipse.tools.adf.dtrt.util.ITypedDescribable;
import oracle.eclipse.tools.ide.rest.context.IRESTServiceContext;

/** Editor, dialog and HTTP helpers of the client page tests. */
final class ClientUIFixture {
    private ClientUIFixture() {
    }

    /** Opens the REST service editor on a new file of a view project of an application, on the given page. */
    static RESTServiceEditor openEditor(String fileName, String pageId) throws Exception {
	IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("client.view");
	// The project is created only when it is missing, so later tests reuse it; it is opened in
	// both cases.
	if (!project.exists()) {
	    IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
	    description.setNatureIds(new String[] { DTRTApplicationProjectType.MOBILE_APPLICATION_NATURE, DTRTApplicationProjectType.VIEW_PROJECT_NATURE });
	    project.create(description, null);
	}
	project.open(null);
	IFile file = project.getFile(fileName);
	// The context writes a freshly initialized model to the file and is disposed before the editor
	// opens, so the editor reads the model from disk.
	IRESTServiceContext context = (IRESTServiceContext) DTRTUtil.createContext(file, IRESTServiceContext.class);
	context.initialize(null);
	context.setFile(file);
	context.save(null);
	context.dispose();
	// loaded through org.eclipse.ui.ide: a reference to org.eclipse.ui would make the test fragment import that package and so hide the
	// split part of it that the bundle gets from org.eclipse.ui.ide (IFileEditorInput)
	org.osgi.framework.Bundle ide = org.eclipse.core.runtime.Platform.getBundle("org.eclipse.ui.ide");
	Class<?> workbench = ide.loadClass("org.eclipse.ui.IWorkbench"), window = ide.loadClass("org.eclipse.ui.IWorkbenchWindow");
	// Walks PlatformUI.getWorkbench() to the active window and then to its active page, each
	// invoke using the previous result as its receiver.
	Object page = window.getMethod("getActivePage").invoke(workbench.getMethod("getActiveWorkbenchWindow")
		.invoke(ide.loadClass("org.eclipse.ui.PlatformUI").getMethod("getWorkbench").invoke(null)));
	// IDE.openEditor(page, file, id) is static, hence the null receiver; the cast holds only while
	// RESTServiceEditor.ID opens that class.
	RESTServiceEditor editor = (RESTServiceEditor) ide.loadClass("org.eclipse.ui.ide.IDE")
		.getMethod("openEditor", ide.loadClass("org.eclipse.ui.IWorkbenchPage"), IFile.class, String.class).invoke(null, page, file, RESTServiceEditor.ID);
	// The page is switched after opening, so tests start on the page whose id they pass.
	editor.setActivePage(pageId);
	return editor;
    }

    /** Creates a child through the editor's context, as the outline's New action does. */
    static IObject create(RESTServiceEditor editor, IObject parent, ITypedDescribable type, String id) throws Exception {
	IRESTServiceContext context = editor.getContext();
	ICreateObjectCommand command = context.createCommand(ICreateObjectCommand.class);
	// Nested calls build a chain, for example a path under the root and then a request under that
	// path, each time returning the object the executed command reports as created.
	command.setParent(parent).setType(type).setId(id);
	context.setExecuteCommand(command);
	context.execute(null);
	return command.getCreatedObject();
    }

    static void close(RESTServiceEditor editor) {
	editor.close(false);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object object, String name) throws Exception {
	// Starts at the runtime class and climbs the superclasses, so private fields declared in a
	// base class are found too; when a subclass hides a field of the same name, the subclass's
	// field wins.
	for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
	    try {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		// The unchecked cast is only checked at the caller's assignment, so a wrong target type
		// fails there with a ClassCastException.
		return (T) field.get(object);
	    } catch (NoSuchFieldException e) {
		// look in the superclass
	    }
	}
	throw new NoSuchFieldException(name);
    }

    /**
     * Pairs of dialog class and answer, in the order expect was called; only the head is ever
     * matched.
     */
    private static final Deque<Object[]> expected = new ArrayDeque<>();
    /**
     * One "title: texts" line for each dialog that was closed because it was not the one expected
     * next.
     */
    private static final List<String> unexpected = new ArrayList<>();
    private static final Set<Shell> seen = new HashSet<>();
    /**
     * A single Runnable instance, so timerExec(-1, POLL) in checkDialogs cancels the same runnable
     * that was scheduled.
     */
    private static final Runnable POLL = ClientUIFixture::poll;
    /**
     * True while a timer is pending, so expect never schedules a second chain.
     */
    private static boolean polling;

    /**
     * Answers the next dialog of the type when it opens; until then any other dialog (but a progress dialog) is closed and its text kept for
     * {@link #checkDialogs()}.
     */
    static void expect(Class<? extends Window> type, Consumer<Shell> answer) {
	expected.add(new Object[] { type, answer });
	// A second expect while polling only appends to the queue.
	if (!polling) {
	    polling = true;
	    Display.getCurrent().timerExec(100, POLL);
	}
    }

    @SuppressWarnings("unchecked")
    private static void poll() {
	for (Shell shell : Display.getCurrent().getShells()) {
	    // Only visible shells that have a parent shell, carry a JFace Window as data and were not
	    // handled before are considered; progress dialogs are left alone.
	    if (shell.isVisible() && shell.getParent() != null && shell.getData() instanceof Window && !seen.contains(shell)
		    && !(shell.getData() instanceof ProgressMonitorDialog)) {
		seen.add(shell);
		Object[] next = expected.peek();
		// Only the head is tried: with A then B expected, a B dialog that opens first is closed
		// and recorded, and A is still awaited.
		if (next != null && ((Class<?>) next[0]).isInstance(shell.getData())) {
		    // The entry is removed before the answer runs. The answer runs inside this timer
		    // callback, and the next timer is only scheduled after it returns, so an answer that
		    // directly opens another blocking dialog waits with nothing polling, and an answer
		    // that throws ends the chain.
		    expected.poll();
		    ((Consumer<Shell>) next[1]).accept(shell);
		} else {
		    // Closing the dialog makes the blocked open() return, so the test can go on.
		    unexpected.add(shell.getText() + ": " + texts(shell));
		    ((Window) shell.getData()).close();
		}
	    }
	}
	// The chain stops once the queue is empty and restarts at the next expect; dialogs that open
	// after that are not observed.
	polling = !expected.isEmpty();
	if (polling) {
	    Display.getCurrent().timerExec(100, POLL);
	}
    }

    /** Fails on dialogs that were not expected or did not open; stops watching (dialogs of later tests are theirs to answer). */
    static void checkDialogs() {
	// A -1 delay cancels the pending run of POLL.
	Display.getCurrent().timerExec(-1, POLL);
	polling = false;
	// Both lists are copied and cleared before the assertion, so the state is reset even when it
	// fails. Example: one stray error dialog and one WizardDialog that never opened give ["Error:
	// …", "not opened: WizardDialog"].
	List<String> found = new ArrayList<>(unexpected);
	expected.forEach(e -> found.add("not opened: " + ((Class<?>) e[0]).getSimpleName()));
	unexpected.clear();
	expected.clear();
	assertEquals(List.of(), found);
    }

    private static String texts(Control control) {
	// Only Label and Text contribute text, but the children of every composite are still searched;
	// the parts are joined with spaces and trimmed at each level.
	String text = control instanceof Label ? ((Label) control).getText() : control instanceof Text ? ((Text) control).getText() : "";
	if (control instanceof Composite) {
	    for (Control child : ((Composite) control).getChildren()) {
		text += " " + texts(child);
	    }
	}
	return text.trim();
    }

    private static <T extends Control> List<T> all(Control control, Class<T> type, List<T> found) {
	// Appends matches in depth-first order to the one shared list and returns that same list.
	if (type.isInstance(control)) {
	    found.add(type.cast(control));
	}
	if (control instanceof Composite) {
	    for (Control child : ((Composite) control).getChildren()) {
		all(child, type, found);
	    }
	}
	return found;
    }

    static <T extends Control> List<T> all(Control control, Class<T> type) {
	return all(control, type, new ArrayList<>());
    }

    /** Types the values into the value fields of a MultipleInputDialog and presses OK. */
    static Consumer<Shell> inputs(String... values) {
	return shell -> {
	    // Value fields are Text or Combo controls whose direct parent's class is named
	    // MultipleInputControl; values are matched to them by position in tree order.
	    List<Control> fields = all(shell, Control.class).stream()
		    .filter(c -> (c instanceof Text || c instanceof Combo) && c.getParent().getClass().getSimpleName().equals("MultipleInputControl")).toList();
	    // The value count must equal the field count exactly.
	    assertEquals(values.length, fields.size());
	    for (int i = 0; i < values.length; i++) {
		if (fields.get(i) instanceof Text) {
		    ((Text) fields.get(i)).setText(values[i]);
		} else {
		    ((Combo) fields.get(i)).setText(values[i]);
		}
	    }
	    press(shell, IDialogConstants.OK_LABEL);
	};
    }

    /** The text field that follows the label. */
    static Text field(Shell shell, String label) {
	for (Label l : all(shell, Label.class)) {
	    // Labels are matched by exact text. If a matching label has no Text after it, the search
	    // goes on to later labels with the same text.
	    if (label.equals(l.getText())) {
		Control[] siblings = l.getParent().getChildren();
		// Scans only the label's siblings after it and skips non-Text controls in between, so a
		// Text under a nested composite is not found.
		for (int i = List.of(siblings).indexOf(l) + 1; i < siblings.length; i++) {
		    if (siblings[i] instanceof Text) {
			return (Text) siblings[i];
		    }
		}
	    }
	}
	throw new AssertionError("no field " + label);
    }

    static Button button(Shell shell, String label) {
	// Returns the first button in tree order whose text equals the label exactly.
	return all(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    /** Presses an enabled button. */
    static void press(Shell shell, String label) {
	Button button = button(shell, label);
	assertTrue(button.isEnabled(), label + " enabled");
	// The Selection event is delivered directly to the listeners, so the action runs synchronously
	// inside this call.
	button.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
    }

    /** A started HTTP server on 127.0.0.1 with a free port. */
    static HttpServer server(HttpHandler handler) throws Exception {
	// Port 0 lets the system choose a free port; a backlog of 0 means the system default. No
	// executor is set, so handlers run on the server's own thread, not the UI thread.
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	server.createContext("/", handler);
	server.start();
	return server;
    }

    static String base(HttpServer server) {
	return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void respond(HttpExchange exchange, int status, Map<String, String> headers, String body) throws java.io.IOException {
	byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
	// Headers are added, not replaced.
	headers.forEach(exchange.getResponseHeaders()::add);
	// A length of -1 tells HttpExchange there is no body, while 0 would mean chunked encoding; so
	// an empty body is sent as -1.
	exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
	exchange.getResponseBody().write(bytes);
	// Closing the exchange ends the response.
	exchange.close();
    }
}
