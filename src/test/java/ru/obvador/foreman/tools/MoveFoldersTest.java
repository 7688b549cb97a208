/*
 * Checks that MoveFolders moves calculation PDFs from the app folder into its "Расчёты" subfolder,
 * and leaves a file in place when its copy cannot be made there.
 */
package ru.obvador.foreman.tools;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class MoveFoldersTest {

    /** Calculation files move into the calculations folder; one that can't be copied there stays. */
    @Test
    public void keepsWhatItCouldNotCopy() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtil.Storage(), ctx.getString(R.string.app_path));
        File moved = new File(dir, ctx.getString(R.string.tile) + ".pdf");
        File kept = new File(dir, ctx.getString(R.string.laminate) + ".pdf");
        // A directory created at the target path of kept blocks the copy of that file.
        assertTrue(new File(dir, "Расчёты/" + kept.getName()).mkdirs());
        assertTrue(moved.createNewFile() && kept.createNewFile());
        // Constructing MoveFolders is enough to perform the move.
        new MoveFolders(ctx);
        // The moved file must be gone from the app folder and present as a regular file in
        // "Расчёты".
        assertTrue(!moved.exists() && new File(dir, "Расчёты/" + moved.getName()).isFile());
        // The file whose copy failed is still in the app folder.
        assertTrue(kept.exists());
    }
}
