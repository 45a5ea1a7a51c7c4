/*
 * Holds the files a save created, deleted and changed as three read-only sets; a null set given to
 * the constructor becomes an empty set, so the getters never return null.
 */
package oracle.eclipse.tools.adf.dtrt.util;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.adf.dtrt.context.IOEPEExecutableContext;

import org.eclipse.core.resources.IFile;

/**
 * The files a save created, deleted and changed.
 */
public class SaveSummary implements IOEPEExecutableContext.ISaveSummary {
	/** The summary of a save that wrote nothing. */
	public static final SaveSummary EMPTY = new SaveSummary(null, null, null);

	private final Set<IFile> createdFiles;
	private final Set<IFile> deletedFiles;
	private final Set<IFile> changedFiles;

	public SaveSummary(Set<IFile> createdFiles, Set<IFile> deletedFiles, Set<IFile> changedFiles) {
		this.createdFiles = toSet(createdFiles);
		this.deletedFiles = toSet(deletedFiles);
		this.changedFiles = toSet(changedFiles);
	}

	/**
	 * Wraps rather than copies, so the summary reflects later changes to the caller's set; only
	 * writes through the returned view throw UnsupportedOperationException.
	 */
	private static Set<IFile> toSet(Set<IFile> files) {
		return files != null ? Collections.unmodifiableSet(files) : Collections.emptySet();
	}

	@Override
	public Set<IFile> getCreatedFiles() {
		return createdFiles;
	}

	@Override
	public Set<IFile> getDeletedFiles() {
		return deletedFiles;
	}

	@Override
	public Set<IFile> getChangedFiles() {
		return changedFiles;
	}
}
