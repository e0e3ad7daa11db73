/*
 * Runs FileHelper's static readFile, deleteFile and makeDir against a JUnit TemporaryFolder, which
 * gives each test a fresh root and removes it afterwards.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileHelper's reading, deleting and folder making on plain folders. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readingAFileThatCannotBeMadeGivesEmptyText() {
		// The folder missing is never created, so readFile must give empty text instead of
		// throwing.
		assertEquals("", FileHelper.readFile(new File(folder.getRoot(), "missing/notes.txt").getPath()));
	}

	@Test
	public void deletingAFolderDeletesItsFiles() throws Exception {
		File dir = folder.newFolder("logos");
		new File(dir, "pay.png").createNewFile();
		// dir still holds pay.png, which a plain File.delete would refuse, so this checks the
		// contents go first.
		assertTrue(FileHelper.deleteFile(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void makingFoldersThatAllExistSucceeds() throws Exception {
		// All three folders already exist, and makeDir must still report success.
		assertTrue(FileHelper.makeDir(folder.newFolder("a").getPath(), folder.newFolder("b").getPath(),
				folder.newFolder("c").getPath()));
	}

}
